/*
 * Declares a method that injects dependencies into MyMobilityPlansPicker.
 */
package de.torralix.fleetbutler.activities;

public interface MyMobilityPlansPicker_GeneratedInjector {
  void injectMyMobilityPlansPicker(MyMobilityPlansPicker myMobilityPlansPicker);
}
