package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

import de.torralix.fleetbutler.data.DataRepository;

import javax.inject.Provider;

/**
 * Builds VerificationStepsViewModel from its constructor dependencies. Each get() asks every provider again and
 * returns a new instance; any sharing is decided by the providers' bindings.
 */
public final class VerificationStepsViewModel_Factory implements Factory<VerificationStepsViewModel> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public VerificationStepsViewModel_Factory(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  @Override
  public VerificationStepsViewModel get() {
    return newInstance(dataRepositoryProvider.get());
  }

  public static VerificationStepsViewModel_Factory create(Provider<DataRepository> dataRepositoryProvider) {
    return new VerificationStepsViewModel_Factory(dataRepositoryProvider);
  }

  public static VerificationStepsViewModel newInstance(DataRepository dataRepository) {
    return new VerificationStepsViewModel(dataRepository);
  }
}
