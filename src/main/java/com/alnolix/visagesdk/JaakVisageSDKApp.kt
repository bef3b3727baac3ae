package com.alnolix.visagesdk

import android.app.Application
import io.opentelemetry.sdk.OpenTelemetrySdk
import javax.inject.Inject

/**
 * Application class holding the injected OpenTelemetry SDK instance.
 */
class JaakVisageSDKApp : Application() {

    // Injected OpenTelemetry SDK instance
    @Inject
    lateinit var openTelemetrySdk: OpenTelemetrySdk
}
