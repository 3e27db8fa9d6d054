/*
 * Supplies DataRepository instances to Dagger's object graph. create wraps three providers in a
 * factory, and get pulls one RemoteData, one LocalData and one CoroutineContext from them and
 * passes them, in that order, to newInstance, which calls the constructor. newInstance is static
 * and needs no factory, so code that already holds the dependencies can build a repository
 * directly.
 */
package de.torralix.fleetbutler.data;

import dagger.internal.Factory;

import de.torralix.fleetbutler.data.local.LocalData;
import de.torralix.fleetbutler.data.remote.RemoteData;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

/**
 * Builds DataRepository from its constructor dependencies. Each get() asks every provider again and
 * returns a new instance; any sharing is decided by the providers' bindings.
 */
public final class DataRepository_Factory implements Factory<DataRepository> {
  private final Provider<RemoteData> remoteRepositoryProvider;

  private final Provider<LocalData> localRepositoryProvider;

  private final Provider<CoroutineContext> ioDispatcherProvider;

  public DataRepository_Factory(Provider<RemoteData> remoteRepositoryProvider,
      Provider<LocalData> localRepositoryProvider,
      Provider<CoroutineContext> ioDispatcherProvider) {
    this.remoteRepositoryProvider = remoteRepositoryProvider;
    this.localRepositoryProvider = localRepositoryProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public DataRepository get() {
    // The providers are read left to right on every call; if one of them throws, the build stops
    // and no repository is returned.
    return newInstance(remoteRepositoryProvider.get(), localRepositoryProvider.get(), ioDispatcherProvider.get());
  }

  public static DataRepository_Factory create(Provider<RemoteData> remoteRepositoryProvider,
      Provider<LocalData> localRepositoryProvider,
      Provider<CoroutineContext> ioDispatcherProvider) {
    return new DataRepository_Factory(remoteRepositoryProvider, localRepositoryProvider, ioDispatcherProvider);
  }

  public static DataRepository newInstance(RemoteData remoteRepository, LocalData localRepository, CoroutineContext ioDispatcher) {
    return new DataRepository(remoteRepository, localRepository, ioDispatcher);
  }
}
