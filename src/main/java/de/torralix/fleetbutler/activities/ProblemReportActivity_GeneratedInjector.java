package de.torralix.fleetbutler.activities;

/**
 * Injector interface with one method, which fills the injected members of the given ProblemReportActivity. The
 * activity component implements it; Hilt_ProblemReportActivity calls it once from inject().
 */
public interface ProblemReportActivity_GeneratedInjector {
  void injectProblemReportActivity(ProblemReportActivity problemReportActivity);
}
