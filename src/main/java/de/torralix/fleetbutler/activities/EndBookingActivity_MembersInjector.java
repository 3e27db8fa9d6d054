/*
 * Implements Dagger's MembersInjector for EndBookingActivity. It holds a Provider of
 * DamageHandlerHelper and, on each injectMembers call, takes an instance from it and writes it
 * into the activity's damageHandlerHelper field. The static injectDamageHandlerHelper performs the
 * same assignment for a given helper, and create builds an injector from a provider.
 */
package de.torralix.fleetbutler.activities;

import dagger.MembersInjector;

import de.torralix.fleetbutler.damage.DamageHandlerHelper;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class EndBookingActivity_MembersInjector implements MembersInjector<EndBookingActivity> {
  private final Provider<DamageHandlerHelper> damageHandlerHelperProvider;

  public EndBookingActivity_MembersInjector(
      Provider<DamageHandlerHelper> damageHandlerHelperProvider) {
    this.damageHandlerHelperProvider = damageHandlerHelperProvider;
  }

  public static MembersInjector<EndBookingActivity> create(
      Provider<DamageHandlerHelper> damageHandlerHelperProvider) {
    return new EndBookingActivity_MembersInjector(damageHandlerHelperProvider);
  }

  @Override
  public void injectMembers(EndBookingActivity instance) {
    injectDamageHandlerHelper(instance, damageHandlerHelperProvider.get());
  }

  public static void injectDamageHandlerHelper(EndBookingActivity instance,
      DamageHandlerHelper damageHandlerHelper) {
    // Assigns the field directly, which requires damageHandlerHelper to be visible from this
    // package.
    instance.damageHandlerHelper = damageHandlerHelper;
  }
}
