/*
 * Supplies WebViewDamageHandler for Dagger through provideWebViewDamageHandler on the
 * DamageManagementModule singleton instead of a constructor. On every get() both the Activity and
 * Booking providers are queried again and their values passed to the static method.
 */
package de.torralix.fleetbutler.damage;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.torralix.fleetbutler_sdk.models.Booking;

import javax.inject.Provider;

public final class DamageManagementModule_ProvideWebViewDamageHandlerFactory implements Factory<WebViewDamageHandler> {
  private final Provider<Activity> activityProvider;

  private final Provider<Booking> bookingProvider;

  public DamageManagementModule_ProvideWebViewDamageHandlerFactory(
      Provider<Activity> activityProvider, Provider<Booking> bookingProvider) {
    this.activityProvider = activityProvider;
    this.bookingProvider = bookingProvider;
  }

  @Override
  public WebViewDamageHandler get() {
    return provideWebViewDamageHandler(activityProvider.get(), bookingProvider.get());
  }

  public static DamageManagementModule_ProvideWebViewDamageHandlerFactory create(
      Provider<Activity> activityProvider, Provider<Booking> bookingProvider) {
    return new DamageManagementModule_ProvideWebViewDamageHandlerFactory(activityProvider, bookingProvider);
  }

  /**
   * The module's result goes through checkNotNullFromProvides, which throws a NullPointerException
   * on null, so callers always get a handler.
   */
  public static WebViewDamageHandler provideWebViewDamageHandler(Activity activity,
      Booking booking) {
    return Preconditions.checkNotNullFromProvides(DamageManagementModule.INSTANCE.provideWebViewDamageHandler(activity, booking));
  }
}
