/*
 * Builds DamageListHandler objects for Dagger from an Activity provider and a Booking provider.
 * Each get() asks both providers again and passes their results, activity first, to newInstance,
 * which calls the constructor, so every call returns a new handler.
 */
package de.torralix.fleetbutler.damage;

import android.app.Activity;

import dagger.internal.Factory;

import de.torralix.fleetbutler_sdk.models.Booking;

import javax.inject.Provider;

public final class DamageListHandler_Factory implements Factory<DamageListHandler> {
  private final Provider<Activity> activityProvider;

  private final Provider<Booking> bookingProvider;

  public DamageListHandler_Factory(Provider<Activity> activityProvider,
      Provider<Booking> bookingProvider) {
    this.activityProvider = activityProvider;
    this.bookingProvider = bookingProvider;
  }

  @Override
  public DamageListHandler get() {
    return newInstance(activityProvider.get(), bookingProvider.get());
  }

  public static DamageListHandler_Factory create(Provider<Activity> activityProvider,
      Provider<Booking> bookingProvider) {
    return new DamageListHandler_Factory(activityProvider, bookingProvider);
  }

  /**
   * Lets callers that already hold both values skip the providers.
   */
  public static DamageListHandler newInstance(Activity activity, Booking booking) {
    return new DamageListHandler(activity, booking);
  }
}
