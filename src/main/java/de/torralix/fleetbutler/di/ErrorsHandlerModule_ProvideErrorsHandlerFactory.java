package de.torralix.fleetbutler.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.torralix.fleetbutler.data.ErrorsHandler;

import javax.inject.Provider;

/**
 * Dagger factory for ErrorsHandler, made by ErrorsHandlerModule.provideErrorsHandler.
 * Each get() calls the module again; any scoping is applied by the component that wraps it.
 */
public final class ErrorsHandlerModule_ProvideErrorsHandlerFactory implements Factory<ErrorsHandler> {
  private final Provider<Context> contextProvider;

  public ErrorsHandlerModule_ProvideErrorsHandlerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ErrorsHandler get() {
    return provideErrorsHandler(contextProvider.get());
  }

  public static ErrorsHandlerModule_ProvideErrorsHandlerFactory create(
      Provider<Context> contextProvider) {
    return new ErrorsHandlerModule_ProvideErrorsHandlerFactory(contextProvider);
  }

  public static ErrorsHandler provideErrorsHandler(Context context) {
    // A null result from the module method is rejected, so null is never injected.
    return Preconditions.checkNotNullFromProvides(ErrorsHandlerModule.INSTANCE.provideErrorsHandler(context));
  }
}
