package de.torralix.fleetbutler.data.remote;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds RemoteData from its constructor dependencies. Each get() asks every provider again and
 * returns a new instance; any sharing is decided by the providers' bindings.
 */
public final class RemoteData_Factory implements Factory<RemoteData> {
  private final Provider<Context> contextProvider;

  public RemoteData_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RemoteData get() {
    return newInstance(contextProvider.get());
  }

  public static RemoteData_Factory create(Provider<Context> contextProvider) {
    return new RemoteData_Factory(contextProvider);
  }

  public static RemoteData newInstance(Context context) {
    return new RemoteData(context);
  }
}
