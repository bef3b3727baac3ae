package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

/**
 * Installs the LicenseViewModel key in the activity-retained component so the ViewModel factory
 * can find it.
 */
@AggregatedDeps(
    components = "dagger.hilt.android.components.ActivityRetainedComponent",
    modules = "com.alnolix.visagesdk.ui.viewmodel.LicenseViewModel_HiltModules.KeyModule"
)
public class _com_alnolix_visagesdk_ui_viewmodel_LicenseViewModel_HiltModules_KeyModule {
}
