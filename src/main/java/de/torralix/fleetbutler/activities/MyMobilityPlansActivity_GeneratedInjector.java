/*
 * Declares a method that injects dependencies into MyMobilityPlansActivity.
 */
package de.torralix.fleetbutler.activities;

public interface MyMobilityPlansActivity_GeneratedInjector {
  void injectMyMobilityPlansActivity(MyMobilityPlansActivity myMobilityPlansActivity);
}
