/*
 * Contributes MyMobilityPlansViewModel to two Hilt maps keyed by its class, which is resolved
 * lazily. The abstract BindsModule exposes the injected view model as a ViewModel, and the static
 * KeyModule provides a true flag for the key set.
 */
package de.torralix.fleetbutler.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Modules that register {@link MyMobilityPlansViewModel} in the Hilt view model maps.
 */
public final class MyMobilityPlansViewModel_HiltModules {
  private MyMobilityPlansViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * A binding, not a factory: the same injected instance is exposed under the ViewModel type.
     */
    @Binds
    @IntoMap
    @LazyClassKey(MyMobilityPlansViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(MyMobilityPlansViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MyMobilityPlansViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
