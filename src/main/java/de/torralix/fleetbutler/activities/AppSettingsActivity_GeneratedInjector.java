/*
 * Declares one method that injects dependencies into a given AppSettingsActivity.
 */
package de.torralix.fleetbutler.activities;

public interface AppSettingsActivity_GeneratedInjector {
  void injectAppSettingsActivity(AppSettingsActivity appSettingsActivity);
}
