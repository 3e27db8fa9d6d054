/*
 * Creates ProfileViewModel from a data repository, a resource provider and a helpers provider. The
 * factory stores the three injection providers. get() asks each for a value on every call and
 * forwards them to newInstance, which calls the constructor directly, so no view model is reused
 * between calls.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

import de.torralix.fleetbutler.data.DataRepository;
import de.torralix.fleetbutler.data.HelpersProvider;
import de.torralix.fleetbutler.data.ResourceProvider;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<ResourceProvider> resourceProvider;

  private final Provider<HelpersProvider> helpersProvider;

  public ProfileViewModel_Factory(Provider<DataRepository> dataRepositoryProvider,
      Provider<ResourceProvider> resourceProvider, Provider<HelpersProvider> helpersProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.resourceProvider = resourceProvider;
    this.helpersProvider = helpersProvider;
  }

  @Override
  public ProfileViewModel get() {
    return newInstance(dataRepositoryProvider.get(), resourceProvider.get(), helpersProvider.get());
  }

  /**
   * Static builder that only keeps the providers and resolves nothing yet.
   */
  public static ProfileViewModel_Factory create(Provider<DataRepository> dataRepositoryProvider,
      Provider<ResourceProvider> resourceProvider, Provider<HelpersProvider> helpersProvider) {
    return new ProfileViewModel_Factory(dataRepositoryProvider, resourceProvider, helpersProvider);
  }

  /**
   * Usable without providers when all three dependencies are already available.
   */
  public static ProfileViewModel newInstance(DataRepository dataRepository,
      ResourceProvider resourceProvider, HelpersProvider helpersProvider) {
    return new ProfileViewModel(dataRepository, resourceProvider, helpersProvider);
  }
}
