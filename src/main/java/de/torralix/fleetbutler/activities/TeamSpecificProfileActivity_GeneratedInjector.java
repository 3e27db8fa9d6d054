package de.torralix.fleetbutler.activities;

/**
 * Injector interface with one method, which fills the injected members of the given TeamSpecificProfileActivity. The
 * activity component implements it; Hilt_TeamSpecificProfileActivity calls it once from inject().
 */
public interface TeamSpecificProfileActivity_GeneratedInjector {
  void injectTeamSpecificProfileActivity(TeamSpecificProfileActivity teamSpecificProfileActivity);
}
