/*
 * Dagger members injector for CreateBookingActivity. create wraps a DamageHandlerHelper provider,
 * and injectMembers fetches one value from it and stores it in the activity's damageHandlerHelper
 * field through the static setter.
 */
package de.torralix.fleetbutler.activities;

import dagger.MembersInjector;

import de.torralix.fleetbutler.damage.DamageHandlerHelper;

import javax.inject.Provider;

public final class CreateBookingActivity_MembersInjector implements MembersInjector<CreateBookingActivity> {
  private final Provider<DamageHandlerHelper> damageHandlerHelperProvider;

  public CreateBookingActivity_MembersInjector(
      Provider<DamageHandlerHelper> damageHandlerHelperProvider) {
    this.damageHandlerHelperProvider = damageHandlerHelperProvider;
  }

  public static MembersInjector<CreateBookingActivity> create(
      Provider<DamageHandlerHelper> damageHandlerHelperProvider) {
    return new CreateBookingActivity_MembersInjector(damageHandlerHelperProvider);
  }

  @Override
  public void injectMembers(CreateBookingActivity instance) {
    // The value is fetched per call, so each injected activity gets whatever the provider returns
    // at that moment.
    injectDamageHandlerHelper(instance, damageHandlerHelperProvider.get());
  }

  public static void injectDamageHandlerHelper(CreateBookingActivity instance,
      DamageHandlerHelper damageHandlerHelper) {
    instance.damageHandlerHelper = damageHandlerHelper;
  }
}
