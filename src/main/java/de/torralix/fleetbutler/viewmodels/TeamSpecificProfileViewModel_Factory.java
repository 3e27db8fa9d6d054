/*
 * Supplies TeamSpecificProfileViewModel to dependency injection from repository, resource and
 * helper providers held in final fields. create wraps the three providers, and get() draws one
 * value from each on every call. newInstance then turns those values into a new view model in the
 * constructor's argument order.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

import de.torralix.fleetbutler.data.DataRepository;
import de.torralix.fleetbutler.data.HelpersProvider;
import de.torralix.fleetbutler.data.ResourceProvider;

import javax.inject.Provider;

public final class TeamSpecificProfileViewModel_Factory implements Factory<TeamSpecificProfileViewModel> {
  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<ResourceProvider> resourceProvider;

  private final Provider<HelpersProvider> helpersProvider;

  /**
   * Providers are stored, not resolved, so nothing is looked up until get() runs.
   */
  public TeamSpecificProfileViewModel_Factory(Provider<DataRepository> dataRepositoryProvider,
      Provider<ResourceProvider> resourceProvider, Provider<HelpersProvider> helpersProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.resourceProvider = resourceProvider;
    this.helpersProvider = helpersProvider;
  }

  @Override
  public TeamSpecificProfileViewModel get() {
    // Each call builds a separate view model; whether the three dependencies are shared depends on
    // their providers' scopes.
    return newInstance(dataRepositoryProvider.get(), resourceProvider.get(), helpersProvider.get());
  }

  public static TeamSpecificProfileViewModel_Factory create(
      Provider<DataRepository> dataRepositoryProvider,
      Provider<ResourceProvider> resourceProvider, Provider<HelpersProvider> helpersProvider) {
    return new TeamSpecificProfileViewModel_Factory(dataRepositoryProvider, resourceProvider, helpersProvider);
  }

  public static TeamSpecificProfileViewModel newInstance(DataRepository dataRepository,
      ResourceProvider resourceProvider, HelpersProvider helpersProvider) {
    return new TeamSpecificProfileViewModel(dataRepository, resourceProvider, helpersProvider);
  }
}
