/*
 * Dagger members injector for BookingDetailsActivity. It holds one Provider per dependency.
 * injectMembers asks each provider for a value and writes it into the activity's errorsHandler and
 * damageHandlerHelper fields through the static inject methods. Instances come from create or the
 * constructor, and the static setters can also be called on their own with a value already in
 * hand.
 */
package de.torralix.fleetbutler.activities;

import dagger.MembersInjector;

import de.torralix.fleetbutler.damage.DamageHandlerHelper;
import de.torralix.fleetbutler.data.ErrorsHandler;

import javax.inject.Provider;

public final class BookingDetailsActivity_MembersInjector implements MembersInjector<BookingDetailsActivity> {
  private final Provider<ErrorsHandler> errorsHandlerProvider;

  private final Provider<DamageHandlerHelper> damageHandlerHelperProvider;

  public BookingDetailsActivity_MembersInjector(Provider<ErrorsHandler> errorsHandlerProvider,
      Provider<DamageHandlerHelper> damageHandlerHelperProvider) {
    this.errorsHandlerProvider = errorsHandlerProvider;
    this.damageHandlerHelperProvider = damageHandlerHelperProvider;
  }

  public static MembersInjector<BookingDetailsActivity> create(
      Provider<ErrorsHandler> errorsHandlerProvider,
      Provider<DamageHandlerHelper> damageHandlerHelperProvider) {
    return new BookingDetailsActivity_MembersInjector(errorsHandlerProvider, damageHandlerHelperProvider);
  }

  @Override
  public void injectMembers(BookingDetailsActivity instance) {
    // Each call to injectMembers calls get on both providers, so whether the activity gets a
    // shared or a fresh object depends on the provider.
    injectErrorsHandler(instance, errorsHandlerProvider.get());
    injectDamageHandlerHelper(instance, damageHandlerHelperProvider.get());
  }

  public static void injectErrorsHandler(BookingDetailsActivity instance,
      ErrorsHandler errorsHandler) {
    instance.errorsHandler = errorsHandler;
  }

  public static void injectDamageHandlerHelper(BookingDetailsActivity instance,
      DamageHandlerHelper damageHandlerHelper) {
    instance.damageHandlerHelper = damageHandlerHelper;
  }
}
