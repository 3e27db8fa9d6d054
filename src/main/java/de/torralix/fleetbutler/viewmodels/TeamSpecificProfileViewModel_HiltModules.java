/*
 * Registers TeamSpecificProfileViewModel for Hilt through two map entries that share one lazily
 * resolved class key. The binds module maps the key to the injected view model typed as ViewModel,
 * and the key module maps it to true in the key set.
 */
package de.torralix.fleetbutler.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Modules that register {@link TeamSpecificProfileViewModel} in the Hilt view model maps.
 */
public final class TeamSpecificProfileViewModel_HiltModules {
  private TeamSpecificProfileViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TeamSpecificProfileViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(TeamSpecificProfileViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TeamSpecificProfileViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      // Constant marker; only the key's presence matters.
      return true;
    }
  }
}
