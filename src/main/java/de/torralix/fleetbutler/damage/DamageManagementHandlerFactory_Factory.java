/*
 * Supplies DamageManagementHandlerFactory objects for Dagger; with no dependencies, create() hands
 * out one shared factory while get() builds a new object each call.
 */
package de.torralix.fleetbutler.damage;

import dagger.internal.Factory;

public final class DamageManagementHandlerFactory_Factory implements Factory<DamageManagementHandlerFactory> {
  @Override
  public DamageManagementHandlerFactory get() {
    return newInstance();
  }

  public static DamageManagementHandlerFactory_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DamageManagementHandlerFactory newInstance() {
    return new DamageManagementHandlerFactory();
  }

  /**
   * The holder class delays creating INSTANCE until create() first runs.
   */
  private static final class InstanceHolder {
    private static final DamageManagementHandlerFactory_Factory INSTANCE = new DamageManagementHandlerFactory_Factory();
  }
}
