package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

/**
 * MyOrganizationsViewModel has no dependencies, so one shared factory instance serves all callers. Each get()
 * still builds a new MyOrganizationsViewModel.
 */
public final class MyOrganizationsViewModel_Factory implements Factory<MyOrganizationsViewModel> {
  @Override
  public MyOrganizationsViewModel get() {
    return newInstance();
  }

  public static MyOrganizationsViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MyOrganizationsViewModel newInstance() {
    return new MyOrganizationsViewModel();
  }

  private static final class InstanceHolder {
    private static final MyOrganizationsViewModel_Factory INSTANCE = new MyOrganizationsViewModel_Factory();
  }
}
