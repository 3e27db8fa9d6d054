/*
 * Builds DamageHandlerHelper objects for Dagger: get() pulls a DamageManagementHandlerFactory from
 * the stored provider and passes it to the constructor, so each call yields a new helper.
 */
package de.torralix.fleetbutler.damage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DamageHandlerHelper_Factory implements Factory<DamageHandlerHelper> {
  private final Provider<DamageManagementHandlerFactory> factoryProvider;

  public DamageHandlerHelper_Factory(
      Provider<DamageManagementHandlerFactory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  @Override
  public DamageHandlerHelper get() {
    return newInstance(factoryProvider.get());
  }

  public static DamageHandlerHelper_Factory create(
      Provider<DamageManagementHandlerFactory> factoryProvider) {
    return new DamageHandlerHelper_Factory(factoryProvider);
  }

  /**
   * Static entry that constructs directly when the caller already holds the dependency.
   */
  public static DamageHandlerHelper newInstance(DamageManagementHandlerFactory factory) {
    return new DamageHandlerHelper(factory);
  }
}
