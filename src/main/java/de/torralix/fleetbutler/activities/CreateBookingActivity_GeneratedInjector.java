/*
 * Declares the single method used to inject members into a CreateBookingActivity.
 */
package de.torralix.fleetbutler.activities;

public interface CreateBookingActivity_GeneratedInjector {
  void injectCreateBookingActivity(CreateBookingActivity createBookingActivity);
}
