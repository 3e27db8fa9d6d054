package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

import de.torralix.fleetbutler.data.DataRepository;

import javax.inject.Provider;

/**
 * Builds DriverLicenseVerificationInfoViewModel from its constructor dependencies. Each get() asks every provider again and
 * returns a new instance; any sharing is decided by the providers' bindings.
 */
public final class DriverLicenseVerificationInfoViewModel_Factory implements Factory<DriverLicenseVerificationInfoViewModel> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public DriverLicenseVerificationInfoViewModel_Factory(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  @Override
  public DriverLicenseVerificationInfoViewModel get() {
    return newInstance(dataRepositoryProvider.get());
  }

  public static DriverLicenseVerificationInfoViewModel_Factory create(Provider<DataRepository> dataRepositoryProvider) {
    return new DriverLicenseVerificationInfoViewModel_Factory(dataRepositoryProvider);
  }

  public static DriverLicenseVerificationInfoViewModel newInstance(DataRepository dataRepository) {
    return new DriverLicenseVerificationInfoViewModel(dataRepository);
  }
}
