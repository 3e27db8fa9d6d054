/*
 * Builds WebViewDamageHandler objects for Dagger from an Activity provider and a Booking provider.
 * Each get() fetches both values anew and passes them, activity first, to newInstance, which calls
 * the constructor, so every call produces a new handler.
 */
package de.torralix.fleetbutler.damage;

import android.app.Activity;

import dagger.internal.Factory;

import de.torralix.fleetbutler_sdk.models.Booking;

import javax.inject.Provider;

public final class WebViewDamageHandler_Factory implements Factory<WebViewDamageHandler> {
  private final Provider<Activity> activityProvider;

  private final Provider<Booking> bookingProvider;

  public WebViewDamageHandler_Factory(Provider<Activity> activityProvider,
      Provider<Booking> bookingProvider) {
    this.activityProvider = activityProvider;
    this.bookingProvider = bookingProvider;
  }

  @Override
  public WebViewDamageHandler get() {
    return newInstance(activityProvider.get(), bookingProvider.get());
  }

  public static WebViewDamageHandler_Factory create(Provider<Activity> activityProvider,
      Provider<Booking> bookingProvider) {
    return new WebViewDamageHandler_Factory(activityProvider, bookingProvider);
  }

  /**
   * Lets callers that already have the activity and booking construct without providers.
   */
  public static WebViewDamageHandler newInstance(Activity activity, Booking booking) {
    return new WebViewDamageHandler(activity, booking);
  }
}
