package de.torralix.fleetbutler.fragments;

/**
 * Injector interface with one method, which fills the injected members of the given BookingFilterSettingsFragment. The
 * fragment component implements it; Hilt_BookingFilterSettingsFragment calls it once from inject().
 */
public interface BookingFilterSettingsFragment_GeneratedInjector {
  void injectBookingFilterSettingsFragment(BookingFilterSettingsFragment bookingFilterSettingsFragment);
}
