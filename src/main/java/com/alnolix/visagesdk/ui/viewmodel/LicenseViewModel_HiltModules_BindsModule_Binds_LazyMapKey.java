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
public final class LicenseViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Package and class name are split and joined at runtime to form the lazy map key for the binds
  // entry.
  private static final String PACKAGE = "com.alnolix.visagesdk.ui.viewmodel";

  private static final String CLASS_NAME = "LicenseViewModel";

  /**
   * The fully qualified class name that we use to get the class registered on Multibindings in
   * the Map.
   */
  public static String lazyClassKeyName = PACKAGE + "." + CLASS_NAME;

  // Keeps a typed reference so shrinking retains LicenseViewModel under the name the key string
  // points to.
  @KeepFieldType
  @SuppressWarnings("unused")
  static LicenseViewModel keepFieldType;
}
