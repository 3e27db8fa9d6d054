/*
 * Declares the single method used to inject members into a ConfirmPurchaseActivity.
 */
package de.torralix.fleetbutler.activities;

public interface ConfirmPurchaseActivity_GeneratedInjector {
  void injectConfirmPurchaseActivity(ConfirmPurchaseActivity confirmPurchaseActivity);
}
