/*
 * Dagger members injector for BookingStartedStepsActivity, with a single dependency. injectMembers
 * takes a DamageHandlerHelper from the stored provider and assigns it to the activity's
 * damageHandlerHelper field via the static injectDamageHandlerHelper. Callers can also use that
 * method directly with their own value.
 */
package de.torralix.fleetbutler.activities;

import dagger.MembersInjector;

import de.torralix.fleetbutler.damage.DamageHandlerHelper;

import javax.inject.Provider;

public final class BookingStartedStepsActivity_MembersInjector implements MembersInjector<BookingStartedStepsActivity> {
  private final Provider<DamageHandlerHelper> damageHandlerHelperProvider;

  public BookingStartedStepsActivity_MembersInjector(
      Provider<DamageHandlerHelper> damageHandlerHelperProvider) {
    this.damageHandlerHelperProvider = damageHandlerHelperProvider;
  }

  public static MembersInjector<BookingStartedStepsActivity> create(
      Provider<DamageHandlerHelper> damageHandlerHelperProvider) {
    return new BookingStartedStepsActivity_MembersInjector(damageHandlerHelperProvider);
  }

  @Override
  public void injectMembers(BookingStartedStepsActivity instance) {
    // The provider is asked again on every injection; nothing is cached in this object.
    injectDamageHandlerHelper(instance, damageHandlerHelperProvider.get());
  }

  public static void injectDamageHandlerHelper(BookingStartedStepsActivity instance,
      DamageHandlerHelper damageHandlerHelper) {
    instance.damageHandlerHelper = damageHandlerHelper;
  }
}
