package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

/**
 * Marker read by Hilt to install OpenTelemetryModule into the app-wide singleton component.
 */
@AggregatedDeps(
    components = "dagger.hilt.components.SingletonComponent",
    modules = "com.alnolix.visagesdk.di.OpenTelemetryModule"
)
public class _com_alnolix_visagesdk_di_OpenTelemetryModule {
}
