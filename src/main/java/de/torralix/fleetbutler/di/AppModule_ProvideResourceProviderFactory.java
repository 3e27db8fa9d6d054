/*
 * Supplies a ResourceProvider that AppModule builds from the Context returned by the injected
 * provider.
 */
package de.torralix.fleetbutler.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.torralix.fleetbutler.data.ResourceProvider;

import javax.inject.Provider;

/**
 * Dagger factory for ResourceProvider, made by AppModule.provideResourceProvider.
 * Each get() calls the module again; any scoping is applied by the component that wraps it.
 */
public final class AppModule_ProvideResourceProviderFactory implements Factory<ResourceProvider> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideResourceProviderFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ResourceProvider get() {
    // The context is fetched from its provider on every call rather than stored at construction.
    return provideResourceProvider(module, contextProvider.get());
  }

  public static AppModule_ProvideResourceProviderFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideResourceProviderFactory(module, contextProvider);
  }

  public static ResourceProvider provideResourceProvider(AppModule instance, Context context) {
    // checkNotNullFromProvides throws if the module returns null, so this factory never hands out
    // null.
    return Preconditions.checkNotNullFromProvides(instance.provideResourceProvider(context));
  }
}
