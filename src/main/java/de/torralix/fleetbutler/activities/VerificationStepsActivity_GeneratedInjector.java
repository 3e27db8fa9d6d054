package de.torralix.fleetbutler.activities;

/**
 * Injector interface with one method, which fills the injected members of the given VerificationStepsActivity. The
 * activity component implements it; Hilt_VerificationStepsActivity calls it once from inject().
 */
public interface VerificationStepsActivity_GeneratedInjector {
  void injectVerificationStepsActivity(VerificationStepsActivity verificationStepsActivity);
}
