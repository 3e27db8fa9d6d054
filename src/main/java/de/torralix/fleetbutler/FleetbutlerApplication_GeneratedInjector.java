package de.torralix.fleetbutler;

/**
 * Injector interface for the application class. SingletonC implements it; FleetbutlerApplication
 * has no injected members, so the call in Hilt_FleetbutlerApplication.onCreate does nothing beyond
 * building the component.
 */
public interface FleetbutlerApplication_GeneratedInjector {
  void injectFleetbutlerApplication(FleetbutlerApplication fleetbutlerApplication);
}
