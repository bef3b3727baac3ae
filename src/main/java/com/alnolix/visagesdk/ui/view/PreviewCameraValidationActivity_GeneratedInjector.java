package com.alnolix.visagesdk.ui.view;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Entry point installed in ActivityComponent; PreviewCameraValidationActivity receives its fields
 * through this method.
 */
@OriginatingElement(
    topLevelClass = PreviewCameraValidationActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
@SuppressWarnings("deprecation")
public interface PreviewCameraValidationActivity_GeneratedInjector {
  void injectPreviewCameraValidationActivity(
      PreviewCameraValidationActivity previewCameraValidationActivity);
}
