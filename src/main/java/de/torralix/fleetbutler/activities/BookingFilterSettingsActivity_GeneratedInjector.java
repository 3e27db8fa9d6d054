package de.torralix.fleetbutler.activities;

/**
 * Injector interface with one method, which fills the injected members of the given BookingFilterSettingsActivity. The
 * activity component implements it; Hilt_BookingFilterSettingsActivity calls it once from inject().
 */
public interface BookingFilterSettingsActivity_GeneratedInjector {
  void injectBookingFilterSettingsActivity(BookingFilterSettingsActivity bookingFilterSettingsActivity);
}
