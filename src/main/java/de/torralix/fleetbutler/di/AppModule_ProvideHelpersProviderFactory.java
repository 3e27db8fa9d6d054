/*
 * Supplies HelpersProvider instances to the injection graph by fetching a Context from
 * contextProvider on each get call and passing it, with the AppModule, to the module's provide
 * method.
 */
package de.torralix.fleetbutler.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.torralix.fleetbutler.data.HelpersProvider;

import javax.inject.Provider;

public final class AppModule_ProvideHelpersProviderFactory implements Factory<HelpersProvider> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideHelpersProviderFactory(AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public HelpersProvider get() {
    return provideHelpersProvider(module, contextProvider.get());
  }

  public static AppModule_ProvideHelpersProviderFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideHelpersProviderFactory(module, contextProvider);
  }

  public static HelpersProvider provideHelpersProvider(AppModule instance, Context context) {
    // A null result from the module method is rejected here with an exception instead of being
    // injected.
    return Preconditions.checkNotNullFromProvides(instance.provideHelpersProvider(context));
  }
}
