package de.torralix.fleetbutler.activities;

/**
 * Injector interface with one method, which fills the injected members of the given ChooseTimeRangeModalActivity. The
 * activity component implements it; Hilt_ChooseTimeRangeModalActivity calls it once from inject().
 */
public interface ChooseTimeRangeModalActivity_GeneratedInjector {
  void injectChooseTimeRangeModalActivity(ChooseTimeRangeModalActivity chooseTimeRangeModalActivity);
}
