package de.torralix.fleetbutler.fragments;

import dagger.MembersInjector;

import de.torralix.fleetbutler.data.ErrorsHandler;

import javax.inject.Provider;

/**
 * Sets the injected fields on a FavoritesFragment that already exists. The field must stay
 * non-private, or the direct assignment below stops compiling.
 */
public final class FavoritesFragment_MembersInjector implements MembersInjector<FavoritesFragment> {
  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public FavoritesFragment_MembersInjector(Provider<ErrorsHandler> errorsHandlerProvider) {
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  public static MembersInjector<FavoritesFragment> create(Provider<ErrorsHandler> errorsHandlerProvider) {
    return new FavoritesFragment_MembersInjector(errorsHandlerProvider);
  }

  @Override
  public void injectMembers(FavoritesFragment instance) {
    // Each provider's get() runs on every injection; sharing is decided by its binding.
    injectErrorsHandler(instance, errorsHandlerProvider.get());
  }

  public static void injectErrorsHandler(FavoritesFragment instance, ErrorsHandler errorsHandler) {
    instance.errorsHandler = errorsHandler;
  }
}
