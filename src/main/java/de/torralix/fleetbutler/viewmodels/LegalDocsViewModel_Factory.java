/*
 * Supplies LegalDocsViewModel to dependency injection by combining a data repository and a
 * resource provider. get() draws one of each from its providers on every call and passes them, in
 * constructor order, to newInstance.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

import de.torralix.fleetbutler.data.DataRepository;
import de.torralix.fleetbutler.data.ResourceProvider;

import javax.inject.Provider;

public final class LegalDocsViewModel_Factory implements Factory<LegalDocsViewModel> {
  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<ResourceProvider> resourceProvider;

  public LegalDocsViewModel_Factory(Provider<DataRepository> dataRepositoryProvider,
      Provider<ResourceProvider> resourceProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.resourceProvider = resourceProvider;
  }

  @Override
  public LegalDocsViewModel get() {
    // The repository provider is asked before the resource provider. Both values go straight into
    // a new view model, and nothing is cached.
    return newInstance(dataRepositoryProvider.get(), resourceProvider.get());
  }

  public static LegalDocsViewModel_Factory create(
      Provider<DataRepository> dataRepositoryProvider,
      Provider<ResourceProvider> resourceProvider) {
    return new LegalDocsViewModel_Factory(dataRepositoryProvider, resourceProvider);
  }

  public static LegalDocsViewModel newInstance(DataRepository dataRepository,
      ResourceProvider resourceProvider) {
    return new LegalDocsViewModel(dataRepository, resourceProvider);
  }
}
