/*
 * Builds AppSettingsViewModel instances for dependency injection. get() asks the store provider
 * for a store on every call and hands it to newInstance. create only wraps the provider, and
 * newInstance calls the constructor directly.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

import de.torralix.fleetbutler.data.AppSettingsDataPreferenceStore;

import javax.inject.Provider;

public final class AppSettingsViewModel_Factory implements Factory<AppSettingsViewModel> {
  private final Provider<AppSettingsDataPreferenceStore> preferenceStoreProvider;

  public AppSettingsViewModel_Factory(
      Provider<AppSettingsDataPreferenceStore> preferenceStoreProvider) {
    this.preferenceStoreProvider = preferenceStoreProvider;
  }

  @Override
  public AppSettingsViewModel get() {
    // Nothing is cached here; whether the store is shared depends on how its provider is scoped.
    return newInstance(preferenceStoreProvider.get());
  }

  public static AppSettingsViewModel_Factory create(
      Provider<AppSettingsDataPreferenceStore> preferenceStoreProvider) {
    return new AppSettingsViewModel_Factory(preferenceStoreProvider);
  }

  public static AppSettingsViewModel newInstance(AppSettingsDataPreferenceStore preferenceStore) {
    return new AppSettingsViewModel(preferenceStore);
  }
}
