/*
 * Supplies StartBookingStateViewModel's key-set flag as a Factory: get() boxes the boolean from
 * KeyModule.provide(), and create() returns one shared instance instead of building a new one.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

public final class StartBookingStateViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StartBookingStateViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StartBookingStateViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is first initialized when create() reads INSTANCE, so the instance is built
   * once, on that first call.
   */
  private static final class InstanceHolder {
    private static final StartBookingStateViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StartBookingStateViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
