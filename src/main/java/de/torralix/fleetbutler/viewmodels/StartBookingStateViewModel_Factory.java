package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

import de.torralix.fleetbutler.data.DataRepository;

import javax.inject.Provider;

/**
 * Builds StartBookingStateViewModel from its constructor dependencies. Each get() asks every provider again and
 * returns a new instance; any sharing is decided by the providers' bindings.
 */
public final class StartBookingStateViewModel_Factory implements Factory<StartBookingStateViewModel> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public StartBookingStateViewModel_Factory(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  @Override
  public StartBookingStateViewModel get() {
    return newInstance(dataRepositoryProvider.get());
  }

  public static StartBookingStateViewModel_Factory create(Provider<DataRepository> dataRepositoryProvider) {
    return new StartBookingStateViewModel_Factory(dataRepositoryProvider);
  }

  public static StartBookingStateViewModel newInstance(DataRepository dataRepository) {
    return new StartBookingStateViewModel(dataRepository);
  }
}
