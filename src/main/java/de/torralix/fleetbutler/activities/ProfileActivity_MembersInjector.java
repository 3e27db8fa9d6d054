package de.torralix.fleetbutler.activities;

import dagger.MembersInjector;

import de.torralix.fleetbutler.data.ErrorsHandler;

import javax.inject.Provider;

/**
 * Sets the injected fields on a ProfileActivity that already exists. The field must stay
 * non-private, or the direct assignment below stops compiling.
 */
public final class ProfileActivity_MembersInjector implements MembersInjector<ProfileActivity> {
  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public ProfileActivity_MembersInjector(Provider<ErrorsHandler> errorsHandlerProvider) {
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  public static MembersInjector<ProfileActivity> create(Provider<ErrorsHandler> errorsHandlerProvider) {
    return new ProfileActivity_MembersInjector(errorsHandlerProvider);
  }

  @Override
  public void injectMembers(ProfileActivity instance) {
    // Each provider's get() runs on every injection; sharing is decided by its binding.
    injectErrorsHandler(instance, errorsHandlerProvider.get());
  }

  public static void injectErrorsHandler(ProfileActivity instance, ErrorsHandler errorsHandler) {
    instance.errorsHandler = errorsHandler;
  }
}
