package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

/**
 * BookingFilterSettingsViewModel has no dependencies, so one shared factory instance serves all callers. Each get()
 * still builds a new BookingFilterSettingsViewModel.
 */
public final class BookingFilterSettingsViewModel_Factory implements Factory<BookingFilterSettingsViewModel> {
  @Override
  public BookingFilterSettingsViewModel get() {
    return newInstance();
  }

  public static BookingFilterSettingsViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BookingFilterSettingsViewModel newInstance() {
    return new BookingFilterSettingsViewModel();
  }

  private static final class InstanceHolder {
    private static final BookingFilterSettingsViewModel_Factory INSTANCE = new BookingFilterSettingsViewModel_Factory();
  }
}
