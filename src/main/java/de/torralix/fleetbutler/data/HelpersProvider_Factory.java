/*
 * Dagger factory for HelpersProvider: get() pulls a Context from the provider and passes it to
 * newInstance, so each call yields a new HelpersProvider.
 */
package de.torralix.fleetbutler.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HelpersProvider_Factory implements Factory<HelpersProvider> {
  private final Provider<Context> contextProvider;

  public HelpersProvider_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public HelpersProvider get() {
    return newInstance(contextProvider.get());
  }

  public static HelpersProvider_Factory create(Provider<Context> contextProvider) {
    return new HelpersProvider_Factory(contextProvider);
  }

  /**
   * Static entry point for callers that already hold a Context and need no provider.
   */
  public static HelpersProvider newInstance(Context context) {
    return new HelpersProvider(context);
  }
}
