package com.alnolix.visagesdk

import android.app.Application
import dagger.hilt.android.HiltAndroidApp
import io.opentelemetry.sdk.OpenTelemetrySdk
import javax.inject.Inject

/**
 * Application class holding the injected OpenTelemetry SDK instance.
 */
@HiltAndroidApp(Application::class)
class JaakVisageSDKApp : Hilt_JaakVisageSDKApp() {

    // Injected OpenTelemetry SDK instance
    @Inject
    lateinit var openTelemetrySdk: OpenTelemetrySdk
}
