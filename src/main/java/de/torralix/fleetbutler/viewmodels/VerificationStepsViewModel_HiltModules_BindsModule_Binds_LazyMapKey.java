package de.torralix.fleetbutler.viewmodels;

import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * Holds the class name that keys the ViewModel map entry of VerificationStepsViewModel. The component reads
 * lazyClassKeyName instead of VerificationStepsViewModel.class, so the class is loaded only when looked up; the
 * field of the key's type keeps the class from being stripped or renamed apart from this name.
 */
@IdentifierNameString
public final class VerificationStepsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @KeepFieldType
  static VerificationStepsViewModel keepFieldType;

  public static String lazyClassKeyName = "de.torralix.fleetbutler.viewmodels.VerificationStepsViewModel";
}
