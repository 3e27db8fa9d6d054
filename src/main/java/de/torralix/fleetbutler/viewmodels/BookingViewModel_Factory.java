/*
 * Supplies BookingViewModel to the injection graph. create() wraps two providers in a factory, and
 * get() pulls a DataRepository and a ResourceProvider from them and passes both to newInstance(),
 * which calls the constructor directly.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

import de.torralix.fleetbutler.data.DataRepository;
import de.torralix.fleetbutler.data.ResourceProvider;

import javax.inject.Provider;

/**
 * Builds BookingViewModel from its constructor dependencies. Each get() asks every provider again and
 * returns a new instance; any sharing is decided by the providers' bindings.
 */
public final class BookingViewModel_Factory implements Factory<BookingViewModel> {
  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<ResourceProvider> resourceProvider;

  /**
   * Only stores the providers; nothing is fetched until get() runs.
   */
  public BookingViewModel_Factory(Provider<DataRepository> dataRepositoryProvider,
      Provider<ResourceProvider> resourceProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.resourceProvider = resourceProvider;
  }

  @Override
  public BookingViewModel get() {
    return newInstance(dataRepositoryProvider.get(), resourceProvider.get());
  }

  public static BookingViewModel_Factory create(Provider<DataRepository> dataRepositoryProvider,
      Provider<ResourceProvider> resourceProvider) {
    return new BookingViewModel_Factory(dataRepositoryProvider, resourceProvider);
  }

  /**
   * Static entry point that skips the providers, for a caller that already holds both
   * dependencies.
   */
  public static BookingViewModel newInstance(DataRepository dataRepository, ResourceProvider resourceProvider) {
    return new BookingViewModel(dataRepository, resourceProvider);
  }
}
