/*
 * Registers BookingFilterSettingsViewModel with Hilt twice under the same lazy class key. It is
 * added once as the ViewModel that the map hands out, and once as a true entry in the key set that
 * marks the class as a Hilt view model.
 */
package de.torralix.fleetbutler.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Modules that register {@link BookingFilterSettingsViewModel} in the Hilt view model maps.
 */
public final class BookingFilterSettingsViewModel_HiltModules {
  private BookingFilterSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BookingFilterSettingsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(BookingFilterSettingsViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BookingFilterSettingsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key matters here; the value is a fixed marker.
      return true;
    }
  }
}
