package com.alnolix.visagesdk.ui.view;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt installs this into ActivityComponent so InitialFormActivity fields are injected per
 * activity instance.
 */
@OriginatingElement(
    topLevelClass = InitialFormActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
@SuppressWarnings("deprecation")
public interface InitialFormActivity_GeneratedInjector {
  void injectInitialFormActivity(InitialFormActivity initialFormActivity);
}
