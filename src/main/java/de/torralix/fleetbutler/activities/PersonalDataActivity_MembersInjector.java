package de.torralix.fleetbutler.activities;

import dagger.MembersInjector;

import de.torralix.fleetbutler.data.ErrorsHandler;

import javax.inject.Provider;

/**
 * Sets the injected fields on a PersonalDataActivity that already exists. The field must stay
 * non-private, or the direct assignment below stops compiling.
 */
public final class PersonalDataActivity_MembersInjector implements MembersInjector<PersonalDataActivity> {
  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public PersonalDataActivity_MembersInjector(Provider<ErrorsHandler> errorsHandlerProvider) {
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  public static MembersInjector<PersonalDataActivity> create(Provider<ErrorsHandler> errorsHandlerProvider) {
    return new PersonalDataActivity_MembersInjector(errorsHandlerProvider);
  }

  @Override
  public void injectMembers(PersonalDataActivity instance) {
    // Each provider's get() runs on every injection; sharing is decided by its binding.
    injectErrorsHandler(instance, errorsHandlerProvider.get());
  }

  public static void injectErrorsHandler(PersonalDataActivity instance, ErrorsHandler errorsHandler) {
    instance.errorsHandler = errorsHandler;
  }
}
