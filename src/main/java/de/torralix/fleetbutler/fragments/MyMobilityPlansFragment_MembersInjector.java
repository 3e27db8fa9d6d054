/*
 * Dagger MembersInjector that fills the errorsHandler field of MyMobilityPlansFragment.
 * injectMembers calls the provider's get on every injection, so whether instances share one
 * handler depends on the provider's scoping. The static injectErrorsHandler sets the field
 * directly and needs that field to be non-private so it can be reached within this package.
 */
package de.torralix.fleetbutler.fragments;

import dagger.MembersInjector;

import de.torralix.fleetbutler.data.ErrorsHandler;

import javax.inject.Provider;

// Generated
public final class MyMobilityPlansFragment_MembersInjector implements MembersInjector<MyMobilityPlansFragment> {
  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public MyMobilityPlansFragment_MembersInjector(Provider<ErrorsHandler> errorsHandlerProvider) {
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  public static MembersInjector<MyMobilityPlansFragment> create(
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new MyMobilityPlansFragment_MembersInjector(errorsHandlerProvider);
  }

  @Override
  public void injectMembers(MyMobilityPlansFragment instance) {
    injectErrorsHandler(instance, errorsHandlerProvider.get());
  }

  public static void injectErrorsHandler(
      MyMobilityPlansFragment instance, ErrorsHandler errorsHandler) {
    instance.errorsHandler = errorsHandler;
  }
}
