package de.torralix.fleetbutler.activities;

import dagger.MembersInjector;

import de.torralix.fleetbutler.data.ErrorsHandler;

import javax.inject.Provider;

/**
 * Sets the injected fields on a LegalDocsActivity that already exists. The field must stay
 * non-private, or the direct assignment below stops compiling.
 */
public final class LegalDocsActivity_MembersInjector implements MembersInjector<LegalDocsActivity> {
  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public LegalDocsActivity_MembersInjector(Provider<ErrorsHandler> errorsHandlerProvider) {
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  public static MembersInjector<LegalDocsActivity> create(Provider<ErrorsHandler> errorsHandlerProvider) {
    return new LegalDocsActivity_MembersInjector(errorsHandlerProvider);
  }

  @Override
  public void injectMembers(LegalDocsActivity instance) {
    // Each provider's get() runs on every injection; sharing is decided by its binding.
    injectErrorsHandler(instance, errorsHandlerProvider.get());
  }

  public static void injectErrorsHandler(LegalDocsActivity instance, ErrorsHandler errorsHandler) {
    instance.errorsHandler = errorsHandler;
  }
}
