package de.torralix.fleetbutler.activities;

import dagger.MembersInjector;

import de.torralix.fleetbutler.data.ErrorsHandler;

import javax.inject.Provider;

/**
 * Sets the injected fields on a TeamSpecificProfileActivity that already exists. The field must stay
 * non-private, or the direct assignment below stops compiling.
 */
public final class TeamSpecificProfileActivity_MembersInjector implements MembersInjector<TeamSpecificProfileActivity> {
  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public TeamSpecificProfileActivity_MembersInjector(Provider<ErrorsHandler> errorsHandlerProvider) {
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  public static MembersInjector<TeamSpecificProfileActivity> create(Provider<ErrorsHandler> errorsHandlerProvider) {
    return new TeamSpecificProfileActivity_MembersInjector(errorsHandlerProvider);
  }

  @Override
  public void injectMembers(TeamSpecificProfileActivity instance) {
    // Each provider's get() runs on every injection; sharing is decided by its binding.
    injectErrorsHandler(instance, errorsHandlerProvider.get());
  }

  public static void injectErrorsHandler(TeamSpecificProfileActivity instance, ErrorsHandler errorsHandler) {
    instance.errorsHandler = errorsHandler;
  }
}
