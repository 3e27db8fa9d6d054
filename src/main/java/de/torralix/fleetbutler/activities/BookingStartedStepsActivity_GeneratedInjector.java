/*
 * Declares the single method through which a BookingStartedStepsActivity receives its injected
 * members.
 */
package de.torralix.fleetbutler.activities;

public interface BookingStartedStepsActivity_GeneratedInjector {
  void injectBookingStartedStepsActivity(BookingStartedStepsActivity bookingStartedStepsActivity);
}
