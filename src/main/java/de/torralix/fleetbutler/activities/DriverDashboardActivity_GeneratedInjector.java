/*
 * Declares the single method through which Dagger injects dependencies into a
 * DriverDashboardActivity.
 */
package de.torralix.fleetbutler.activities;

public interface DriverDashboardActivity_GeneratedInjector {
  void injectDriverDashboardActivity(DriverDashboardActivity driverDashboardActivity);
}
