package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

import de.torralix.fleetbutler.data.DataRepository;

import javax.inject.Provider;

/**
 * Builds OrganizationOffersViewModel from its constructor dependencies. Each get() asks every provider again and
 * returns a new instance; any sharing is decided by the providers' bindings.
 */
public final class OrganizationOffersViewModel_Factory implements Factory<OrganizationOffersViewModel> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public OrganizationOffersViewModel_Factory(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  @Override
  public OrganizationOffersViewModel get() {
    return newInstance(dataRepositoryProvider.get());
  }

  public static OrganizationOffersViewModel_Factory create(Provider<DataRepository> dataRepositoryProvider) {
    return new OrganizationOffersViewModel_Factory(dataRepositoryProvider);
  }

  public static OrganizationOffersViewModel newInstance(DataRepository dataRepository) {
    return new OrganizationOffersViewModel(dataRepository);
  }
}
