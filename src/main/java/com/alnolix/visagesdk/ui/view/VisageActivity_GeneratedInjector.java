package com.alnolix.visagesdk.ui.view;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Activity-level entry point through which VisageActivity has its dependencies injected.
 */
@OriginatingElement(
    topLevelClass = VisageActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
@SuppressWarnings("deprecation")
public interface VisageActivity_GeneratedInjector {
  void injectVisageActivity(VisageActivity visageActivity);
}
