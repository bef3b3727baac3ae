package com.alnolix.visagesdk.ui.viewmodel;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@DaggerGenerated
@IdentifierNameString
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class LicenseViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Joined into the fully qualified name used as the key-set map key; it has to match
  // LicenseViewModel's real name.
  private static final String PACKAGE = "com.alnolix.visagesdk.ui.viewmodel";

  private static final String CLASS_NAME = "LicenseViewModel";

  /**
   * The fully qualified class name that we use to get the class registered on Multibindings in
   * the Map.
   */
  public static String lazyClassKeyName = PACKAGE + "." + CLASS_NAME;

  // Its type ties the key string to LicenseViewModel so renaming during shrinking keeps the two in
  // step.
  @KeepFieldType
  @SuppressWarnings("unused")
  static LicenseViewModel keepFieldType;
}
