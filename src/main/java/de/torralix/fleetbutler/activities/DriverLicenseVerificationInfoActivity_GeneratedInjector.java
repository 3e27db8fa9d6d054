package de.torralix.fleetbutler.activities;

/**
 * Injector interface with one method, which fills the injected members of the given DriverLicenseVerificationInfoActivity. The
 * activity component implements it; Hilt_DriverLicenseVerificationInfoActivity calls it once from inject().
 */
public interface DriverLicenseVerificationInfoActivity_GeneratedInjector {
  void injectDriverLicenseVerificationInfoActivity(DriverLicenseVerificationInfoActivity driverLicenseVerificationInfoActivity);
}
