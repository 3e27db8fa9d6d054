/*
 * Supplies AppSettingsDataPreferenceStore instances to the injection graph. Each get call pulls a
 * fresh Context from contextProvider and passes it, with the AppModule, to the module's provide
 * method. The static create and provide methods let callers build the factory or invoke the
 * provision directly without an instance.
 */
package de.torralix.fleetbutler.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.torralix.fleetbutler.data.AppSettingsDataPreferenceStore;

import javax.inject.Provider;

public final class AppModule_ProvideAppSettingsDataPreferenceStoreFactory implements Factory<AppSettingsDataPreferenceStore> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideAppSettingsDataPreferenceStoreFactory(AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppSettingsDataPreferenceStore get() {
    return provideAppSettingsDataPreferenceStore(module, contextProvider.get());
  }

  public static AppModule_ProvideAppSettingsDataPreferenceStoreFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideAppSettingsDataPreferenceStoreFactory(module, contextProvider);
  }

  public static AppSettingsDataPreferenceStore provideAppSettingsDataPreferenceStore(
      AppModule instance, Context context) {
    // checkNotNullFromProvides throws if the module method returns null, so get never hands out a
    // null store.
    return Preconditions.checkNotNullFromProvides(instance.provideAppSettingsDataPreferenceStore(context));
  }
}
