package de.torralix.fleetbutler.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlin.coroutines.CoroutineContext;

/**
 * Dagger factory for CoroutineContext, made by AppModule.provideCoroutineContext.
 * Each get() calls the module again; any scoping is applied by the component that wraps it.
 */
public final class AppModule_ProvideCoroutineContextFactory implements Factory<CoroutineContext> {
  private final AppModule module;

  public AppModule_ProvideCoroutineContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public CoroutineContext get() {
    return provideCoroutineContext(module);
  }

  public static AppModule_ProvideCoroutineContextFactory create(AppModule module) {
    return new AppModule_ProvideCoroutineContextFactory(module);
  }

  public static CoroutineContext provideCoroutineContext(AppModule instance) {
    // A null result from the module method is rejected, so null is never injected.
    return Preconditions.checkNotNullFromProvides(instance.provideCoroutineContext());
  }
}
