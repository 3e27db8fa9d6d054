package de.torralix.fleetbutler.viewmodels;

import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * Holds the class name that keys the ViewModel map entry of MyMobilityPlansViewModel. The component reads
 * lazyClassKeyName instead of MyMobilityPlansViewModel.class, so the class is loaded only when looked up; the
 * field of the key's type keeps the class from being stripped or renamed apart from this name.
 */
@IdentifierNameString
public final class MyMobilityPlansViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @KeepFieldType
  static MyMobilityPlansViewModel keepFieldType;

  public static String lazyClassKeyName = "de.torralix.fleetbutler.viewmodels.MyMobilityPlansViewModel";
}
