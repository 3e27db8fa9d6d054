/*
 * Declares the single method through which a component injects a MyMobilityPlansFragment.
 */
package de.torralix.fleetbutler.fragments;

// Generated
public interface MyMobilityPlansFragment_GeneratedInjector {

  void injectMyMobilityPlansFragment(MyMobilityPlansFragment myMobilityPlansFragment);
}
