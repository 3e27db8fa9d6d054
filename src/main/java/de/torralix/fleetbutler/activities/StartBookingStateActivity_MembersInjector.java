/*
 * Fills the damageHandlerHelper field of a StartBookingStateActivity from a Provider. Each
 * injectMembers call asks the provider for an instance and writes it straight into the field, so
 * the field cannot be private.
 */
package de.torralix.fleetbutler.activities;

import dagger.MembersInjector;

import de.torralix.fleetbutler.damage.DamageHandlerHelper;

import javax.inject.Provider;

public final class StartBookingStateActivity_MembersInjector implements MembersInjector<StartBookingStateActivity> {
  private final Provider<DamageHandlerHelper> damageHandlerHelperProvider;

  public StartBookingStateActivity_MembersInjector(
          Provider<DamageHandlerHelper> damageHandlerHelperProvider) {
    this.damageHandlerHelperProvider = damageHandlerHelperProvider;
  }

  public static MembersInjector<StartBookingStateActivity> create(
      Provider<DamageHandlerHelper> damageHandlerHelperProvider) {
    return new StartBookingStateActivity_MembersInjector(damageHandlerHelperProvider);
  }

  @Override
  public void injectMembers(StartBookingStateActivity instance) {
    injectDamageHandlerHelper(instance, damageHandlerHelperProvider.get());
  }

  /**
   * Static, so the field can also be set directly with a ready instance, without going through a
   * provider.
   */
  public static void injectDamageHandlerHelper(StartBookingStateActivity instance,
      DamageHandlerHelper damageHandlerHelper) {
    instance.damageHandlerHelper = damageHandlerHelper;
  }
}
