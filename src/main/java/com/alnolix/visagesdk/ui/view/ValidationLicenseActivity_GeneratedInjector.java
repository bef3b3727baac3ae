package com.alnolix.visagesdk.ui.view;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Installed in ActivityComponent, so ValidationLicenseActivity gets activity-scoped bindings on
 * injection.
 */
@OriginatingElement(
    topLevelClass = ValidationLicenseActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
@SuppressWarnings("deprecation")
public interface ValidationLicenseActivity_GeneratedInjector {
  void injectValidationLicenseActivity(ValidationLicenseActivity validationLicenseActivity);
}
