/*
 * Supplies DamageListHandler for Dagger by delegating to provideDamageListHandler on the
 * DamageManagementModule singleton rather than calling a constructor. get() fetches the Activity
 * and Booking from their providers on each call and passes them through the static method.
 */
package de.torralix.fleetbutler.damage;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.torralix.fleetbutler_sdk.models.Booking;

import javax.inject.Provider;

public final class DamageManagementModule_ProvideDamageListHandlerFactory implements Factory<DamageListHandler> {
  private final Provider<Activity> activityProvider;

  private final Provider<Booking> bookingProvider;

  public DamageManagementModule_ProvideDamageListHandlerFactory(
      Provider<Activity> activityProvider, Provider<Booking> bookingProvider) {
    this.activityProvider = activityProvider;
    this.bookingProvider = bookingProvider;
  }

  @Override
  public DamageListHandler get() {
    return provideDamageListHandler(activityProvider.get(), bookingProvider.get());
  }

  public static DamageManagementModule_ProvideDamageListHandlerFactory create(
      Provider<Activity> activityProvider, Provider<Booking> bookingProvider) {
    return new DamageManagementModule_ProvideDamageListHandlerFactory(activityProvider, bookingProvider);
  }

  /**
   * checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
   * callers never receive a null handler.
   */
  public static DamageListHandler provideDamageListHandler(Activity activity, Booking booking) {
    return Preconditions.checkNotNullFromProvides(DamageManagementModule.INSTANCE.provideDamageListHandler(activity, booking));
  }
}
