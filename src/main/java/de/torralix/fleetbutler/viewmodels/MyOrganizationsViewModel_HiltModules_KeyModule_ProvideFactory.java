/*
 * Supplies the key-set entry for MyOrganizationsViewModel by returning KeyModule.provide(), which
 * get() boxes to Boolean.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

public final class MyOrganizationsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MyOrganizationsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MyOrganizationsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, on the first create() call, so all callers share one
   * stateless factory.
   */
  private static final class InstanceHolder {
    private static final MyOrganizationsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MyOrganizationsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
