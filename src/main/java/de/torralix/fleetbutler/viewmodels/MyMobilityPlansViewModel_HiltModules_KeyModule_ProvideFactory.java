/*
 * Turns the key module's fixed true into a Factory of Boolean. create() always returns the single
 * lazily built instance held in InstanceHolder.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

public final class MyMobilityPlansViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MyMobilityPlansViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Delegates to the module so the value is defined in one place.
   */
  public static boolean provide() {
    return MyMobilityPlansViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final MyMobilityPlansViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MyMobilityPlansViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
