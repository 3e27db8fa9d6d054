package de.torralix.fleetbutler.activities;

/**
 * Injector interface with one method, which fills the injected members of the given BookingDetailsActivity. The
 * activity component implements it; Hilt_BookingDetailsActivity calls it once from inject().
 */
public interface BookingDetailsActivity_GeneratedInjector {
  void injectBookingDetailsActivity(BookingDetailsActivity bookingDetailsActivity);
}
