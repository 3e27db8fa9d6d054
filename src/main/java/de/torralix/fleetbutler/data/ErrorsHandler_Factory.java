package de.torralix.fleetbutler.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds ErrorsHandler from its constructor dependencies. Each get() asks every provider again and
 * returns a new instance; any sharing is decided by the providers' bindings.
 */
public final class ErrorsHandler_Factory implements Factory<ErrorsHandler> {
  private final Provider<Context> contextProvider;

  public ErrorsHandler_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ErrorsHandler get() {
    return newInstance(contextProvider.get());
  }

  public static ErrorsHandler_Factory create(Provider<Context> contextProvider) {
    return new ErrorsHandler_Factory(contextProvider);
  }

  public static ErrorsHandler newInstance(Context context) {
    return new ErrorsHandler(context);
  }
}
