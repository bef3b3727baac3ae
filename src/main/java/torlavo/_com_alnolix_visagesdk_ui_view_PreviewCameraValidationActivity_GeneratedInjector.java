package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

/**
 * Registers the PreviewCameraValidationActivity injector with the activity component so its fields
 * get injected.
 */
@AggregatedDeps(
    components = "dagger.hilt.android.components.ActivityComponent",
    entryPoints = "com.alnolix.visagesdk.ui.view.PreviewCameraValidationActivity_GeneratedInjector"
)
public class _com_alnolix_visagesdk_ui_view_PreviewCameraValidationActivity_GeneratedInjector {
}
