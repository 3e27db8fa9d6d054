/*
 * Dagger factory that builds an AppSettingsDataPreferenceStore from an injected Context provider:
 * each get() asks the provider for a Context and constructs a new store, with no caching kept
 * here.
 */
package de.torralix.fleetbutler.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppSettingsDataPreferenceStore_Factory implements Factory<AppSettingsDataPreferenceStore> {
  private final Provider<Context> contextProvider;

  public AppSettingsDataPreferenceStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppSettingsDataPreferenceStore get() {
    // Returns a new store on every call.
    return newInstance(contextProvider.get());
  }

  public static AppSettingsDataPreferenceStore_Factory create(Provider<Context> contextProvider) {
    return new AppSettingsDataPreferenceStore_Factory(contextProvider);
  }

  public static AppSettingsDataPreferenceStore newInstance(Context context) {
    return new AppSettingsDataPreferenceStore(context);
  }
}
