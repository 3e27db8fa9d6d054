package de.torralix.fleetbutler.activities;

/**
 * Injector interface with one method, which fills the injected members of the given AccountActivity. The
 * activity component implements it; Hilt_AccountActivity calls it once from inject().
 */
public interface AccountActivity_GeneratedInjector {
  void injectAccountActivity(AccountActivity accountActivity);
}
