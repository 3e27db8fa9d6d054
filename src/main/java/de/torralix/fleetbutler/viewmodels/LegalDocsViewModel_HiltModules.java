/*
 * Adds LegalDocsViewModel to Hilt's view model lookup. BindsModule maps the class key to the
 * injected instance as a ViewModel, and KeyModule maps the same key to true in the key set, so
 * both entries must share that key.
 */
package de.torralix.fleetbutler.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Modules that register {@link LegalDocsViewModel} in the Hilt view model maps.
 */
public final class LegalDocsViewModel_HiltModules {
  /**
   * Never instantiated; it only groups the two modules.
   */
  private LegalDocsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LegalDocsViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(LegalDocsViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LegalDocsViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
