package de.torralix.fleetbutler.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.torralix.fleetbutler.data.remote.RemoteData;

import javax.inject.Provider;

/**
 * Dagger factory for RemoteData, made by AppModule.provideRemoteRepository.
 * Each get() calls the module again; any scoping is applied by the component that wraps it.
 */
public final class AppModule_ProvideRemoteRepositoryFactory implements Factory<RemoteData> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideRemoteRepositoryFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public RemoteData get() {
    return provideRemoteRepository(module, contextProvider.get());
  }

  public static AppModule_ProvideRemoteRepositoryFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideRemoteRepositoryFactory(module, contextProvider);
  }

  public static RemoteData provideRemoteRepository(AppModule instance, Context context) {
    // A null result from the module method is rejected, so null is never injected.
    return Preconditions.checkNotNullFromProvides(instance.provideRemoteRepository(context));
  }
}
