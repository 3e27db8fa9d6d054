package de.torralix.fleetbutler.activities;

/**
 * Injector interface with one method, which fills the injected members of the given ProfileActivity. The
 * activity component implements it; Hilt_ProfileActivity calls it once from inject().
 */
public interface ProfileActivity_GeneratedInjector {
  void injectProfileActivity(ProfileActivity profileActivity);
}
