/*
 * Wraps the constant from the key module in a Boolean Factory and hands out one shared instance,
 * since the factory carries no state.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

public final class LegalDocsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive result of provide().
    return provide();
  }

  public static LegalDocsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LegalDocsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final LegalDocsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LegalDocsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
