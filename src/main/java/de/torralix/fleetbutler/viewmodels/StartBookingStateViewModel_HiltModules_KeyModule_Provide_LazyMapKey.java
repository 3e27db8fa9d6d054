package de.torralix.fleetbutler.viewmodels;

import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * Holds the class name that keys the view-model key set entry of StartBookingStateViewModel. The component reads
 * lazyClassKeyName instead of StartBookingStateViewModel.class, so the class is loaded only when looked up; the
 * field of the key's type keeps the class from being stripped or renamed apart from this name.
 */
@IdentifierNameString
public final class StartBookingStateViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  @KeepFieldType
  static StartBookingStateViewModel keepFieldType;

  public static String lazyClassKeyName = "de.torralix.fleetbutler.viewmodels.StartBookingStateViewModel";
}
