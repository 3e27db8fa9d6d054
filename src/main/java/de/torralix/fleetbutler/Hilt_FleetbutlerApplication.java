package de.torralix.fleetbutler;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt root of the app. It owns the singleton component, which the component manager builds once,
 * on first use, with this application as the application context. Every activity and fragment
 * component hangs off it, so an activity started under another Application class fails in its
 * ActivityComponentManager.
 */
public abstract class Hilt_FleetbutlerApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerFleetbutlerApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_FleetbutlerApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  /**
   * Injects before the subclass's onCreate body runs, so its code can already use the graph.
   */
  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      // Safe only because FleetbutlerApplication is the one class that extends this base.
      ((FleetbutlerApplication_GeneratedInjector) generatedComponent()).injectFleetbutlerApplication(UnsafeCasts.<FleetbutlerApplication>unsafeCast(this));
    }
  }
}
