package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

/**
 * Installs the LicenseViewModel binding into the ViewModel component, where Hilt constructs it.
 */
@AggregatedDeps(
    components = "dagger.hilt.android.components.ViewModelComponent",
    modules = "com.alnolix.visagesdk.ui.viewmodel.LicenseViewModel_HiltModules.BindsModule"
)
public class _com_alnolix_visagesdk_ui_viewmodel_LicenseViewModel_HiltModules_BindsModule {
}
