package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

/**
 * Marker read by Hilt to install NetworkModule into the singleton component.
 */
@AggregatedDeps(
    components = "dagger.hilt.components.SingletonComponent",
    modules = "com.alnolix.visagesdk.di.NetworkModule"
)
public class _com_alnolix_visagesdk_di_NetworkModule {
}
