package de.torralix.fleetbutler.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds LocalData from its constructor dependencies. Each get() asks every provider again and
 * returns a new instance; any sharing is decided by the providers' bindings.
 */
public final class LocalData_Factory implements Factory<LocalData> {
  private final Provider<Context> contextProvider;

  public LocalData_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocalData get() {
    return newInstance(contextProvider.get());
  }

  public static LocalData_Factory create(Provider<Context> contextProvider) {
    return new LocalData_Factory(contextProvider);
  }

  public static LocalData newInstance(Context context) {
    return new LocalData(context);
  }
}
