package de.torralix.fleetbutler.activities;

/**
 * Injector interface with one method, which fills the injected members of the given OrganizationOffersActivity. The
 * activity component implements it; Hilt_OrganizationOffersActivity calls it once from inject().
 */
public interface OrganizationOffersActivity_GeneratedInjector {
  void injectOrganizationOffersActivity(OrganizationOffersActivity organizationOffersActivity);
}
