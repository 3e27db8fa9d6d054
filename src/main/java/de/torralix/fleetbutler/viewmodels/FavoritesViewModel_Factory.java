package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

import de.torralix.fleetbutler.data.DataRepository;

import javax.inject.Provider;

/**
 * Builds FavoritesViewModel from its constructor dependencies. Each get() asks every provider again and
 * returns a new instance; any sharing is decided by the providers' bindings.
 */
public final class FavoritesViewModel_Factory implements Factory<FavoritesViewModel> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public FavoritesViewModel_Factory(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  @Override
  public FavoritesViewModel get() {
    return newInstance(dataRepositoryProvider.get());
  }

  public static FavoritesViewModel_Factory create(Provider<DataRepository> dataRepositoryProvider) {
    return new FavoritesViewModel_Factory(dataRepositoryProvider);
  }

  public static FavoritesViewModel newInstance(DataRepository dataRepository) {
    return new FavoritesViewModel(dataRepository);
  }
}
