package de.torralix.fleetbutler.activities;

/**
 * Injector interface with one method, which fills the injected members of the given PersonalDataActivity. The
 * activity component implements it; Hilt_PersonalDataActivity calls it once from inject().
 */
public interface PersonalDataActivity_GeneratedInjector {
  void injectPersonalDataActivity(PersonalDataActivity personalDataActivity);
}
