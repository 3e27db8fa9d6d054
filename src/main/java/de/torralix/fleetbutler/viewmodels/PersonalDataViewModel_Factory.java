/*
 * Builds PersonalDataViewModel for dependency injection from three providers: a data repository,
 * resources and helpers. The static create method only stores the providers. Each get() resolves
 * all three and passes them to newInstance, which calls the constructor in the same argument
 * order.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

import de.torralix.fleetbutler.data.DataRepository;
import de.torralix.fleetbutler.data.HelpersProvider;
import de.torralix.fleetbutler.data.ResourceProvider;

import javax.inject.Provider;

public final class PersonalDataViewModel_Factory implements Factory<PersonalDataViewModel> {
  /**
   * Providers are held rather than values, so each view model gets whatever the providers return
   * when it is created.
   */
  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<ResourceProvider> resourceProvider;

  private final Provider<HelpersProvider> helpersProvider;

  public PersonalDataViewModel_Factory(Provider<DataRepository> dataRepositoryProvider,
      Provider<ResourceProvider> resourceProvider, Provider<HelpersProvider> helpersProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.resourceProvider = resourceProvider;
    this.helpersProvider = helpersProvider;
  }

  @Override
  public PersonalDataViewModel get() {
    // Arguments must stay in constructor order; the three types differ, so a mix-up fails to
    // compile.
    return newInstance(dataRepositoryProvider.get(), resourceProvider.get(), helpersProvider.get());
  }

  public static PersonalDataViewModel_Factory create(
      Provider<DataRepository> dataRepositoryProvider,
      Provider<ResourceProvider> resourceProvider, Provider<HelpersProvider> helpersProvider) {
    return new PersonalDataViewModel_Factory(dataRepositoryProvider, resourceProvider, helpersProvider);
  }

  public static PersonalDataViewModel newInstance(DataRepository dataRepository,
      ResourceProvider resourceProvider, HelpersProvider helpersProvider) {
    return new PersonalDataViewModel(dataRepository, resourceProvider, helpersProvider);
  }
}
