/*
 * Creates MyMobilityPlansViewModel for injection from a single data repository provider. create
 * stores the provider, and every get() pulls a repository from it and constructs a fresh view
 * model through newInstance.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

import de.torralix.fleetbutler.data.DataRepository;

import javax.inject.Provider;

public final class MyMobilityPlansViewModel_Factory implements Factory<MyMobilityPlansViewModel> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public MyMobilityPlansViewModel_Factory(
      Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  @Override
  public MyMobilityPlansViewModel get() {
    return newInstance(dataRepositoryProvider.get());
  }

  public static MyMobilityPlansViewModel_Factory create(
      Provider<DataRepository> dataRepositoryProvider) {
    return new MyMobilityPlansViewModel_Factory(dataRepositoryProvider);
  }

  /**
   * Static entry point that skips the provider and builds the view model from a repository already
   * in hand.
   */
  public static MyMobilityPlansViewModel newInstance(DataRepository dataRepository) {
    return new MyMobilityPlansViewModel(dataRepository);
  }
}
