/*
 * Declares the single method through which Dagger injects dependencies into an EndBookingActivity.
 */
package de.torralix.fleetbutler.activities;

public interface EndBookingActivity_GeneratedInjector {
  void injectEndBookingActivity(EndBookingActivity endBookingActivity);
}
