package de.torralix.fleetbutler.viewmodels;

import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * Holds the class name that keys the view-model key set entry of ProfileViewModel. The component reads
 * lazyClassKeyName instead of ProfileViewModel.class, so the class is loaded only when looked up; the
 * field of the key's type keeps the class from being stripped or renamed apart from this name.
 */
@IdentifierNameString
public final class ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  @KeepFieldType
  static ProfileViewModel keepFieldType;

  public static String lazyClassKeyName = "de.torralix.fleetbutler.viewmodels.ProfileViewModel";
}
