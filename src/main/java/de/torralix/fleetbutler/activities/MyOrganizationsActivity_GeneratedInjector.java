package de.torralix.fleetbutler.activities;

/**
 * Injector interface with one method, which fills the injected members of the given MyOrganizationsActivity. The
 * activity component implements it; Hilt_MyOrganizationsActivity calls it once from inject().
 */
public interface MyOrganizationsActivity_GeneratedInjector {
  void injectMyOrganizationsActivity(MyOrganizationsActivity myOrganizationsActivity);
}
