package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

/**
 * Registers the VisageActivity injector with the activity component so injection happens.
 */
@AggregatedDeps(
    components = "dagger.hilt.android.components.ActivityComponent",
    entryPoints = "com.alnolix.visagesdk.ui.view.VisageActivity_GeneratedInjector"
)
public class _com_alnolix_visagesdk_ui_view_VisageActivity_GeneratedInjector {
}
