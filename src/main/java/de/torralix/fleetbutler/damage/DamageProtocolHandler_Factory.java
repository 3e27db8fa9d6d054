/*
 * Builds DamageProtocolHandler objects for Dagger from an Activity provider and a Booking
 * provider. Every get() queries both providers again and passes the values, activity first, to
 * newInstance, which calls the constructor, so each call returns a new handler.
 */
package de.torralix.fleetbutler.damage;

import android.app.Activity;

import dagger.internal.Factory;

import de.torralix.fleetbutler_sdk.models.Booking;

import javax.inject.Provider;

public final class DamageProtocolHandler_Factory implements Factory<DamageProtocolHandler> {
  private final Provider<Activity> activityProvider;

  private final Provider<Booking> bookingProvider;

  public DamageProtocolHandler_Factory(Provider<Activity> activityProvider,
      Provider<Booking> bookingProvider) {
    this.activityProvider = activityProvider;
    this.bookingProvider = bookingProvider;
  }

  @Override
  public DamageProtocolHandler get() {
    return newInstance(activityProvider.get(), bookingProvider.get());
  }

  public static DamageProtocolHandler_Factory create(Provider<Activity> activityProvider,
      Provider<Booking> bookingProvider) {
    return new DamageProtocolHandler_Factory(activityProvider, bookingProvider);
  }

  /**
   * Lets callers that already hold the activity and booking skip the providers.
   */
  public static DamageProtocolHandler newInstance(Activity activity, Booking booking) {
    return new DamageProtocolHandler(activity, booking);
  }
}
