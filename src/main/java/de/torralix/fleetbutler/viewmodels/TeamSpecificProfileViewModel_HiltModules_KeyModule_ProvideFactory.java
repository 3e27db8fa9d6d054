/*
 * Serves the key module's constant through the Factory interface as a single shared instance,
 * which the holder class creates lazily on the first create() call.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

public final class TeamSpecificProfileViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Returns the boxed result of provide(), which is always true.
    return provide();
  }

  public static TeamSpecificProfileViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TeamSpecificProfileViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final TeamSpecificProfileViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TeamSpecificProfileViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
