package de.torralix.fleetbutler.activities;

/**
 * Injector interface with one method, which fills the injected members of the given LegalDocsActivity. The
 * activity component implements it; Hilt_LegalDocsActivity calls it once from inject().
 */
public interface LegalDocsActivity_GeneratedInjector {
  void injectLegalDocsActivity(LegalDocsActivity legalDocsActivity);
}
