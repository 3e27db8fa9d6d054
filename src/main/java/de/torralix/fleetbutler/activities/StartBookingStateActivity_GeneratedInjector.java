package de.torralix.fleetbutler.activities;

/**
 * Injector interface with one method, which fills the injected members of the given StartBookingStateActivity. The
 * activity component implements it; Hilt_StartBookingStateActivity calls it once from inject().
 */
public interface StartBookingStateActivity_GeneratedInjector {
  void injectStartBookingStateActivity(StartBookingStateActivity startBookingStateActivity);
}
