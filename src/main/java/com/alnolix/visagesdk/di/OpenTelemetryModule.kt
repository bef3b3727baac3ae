package com.alnolix.visagesdk.di

import android.app.Application
import android.os.Build
import android.util.Log
import com.alnolix.visagesdk.config.TelemetryConfig
import com.alnolix.visagesdk.utils.Constants
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import io.opentelemetry.api.GlobalOpenTelemetry
import io.opentelemetry.exporter.otlp.trace.OtlpGrpcSpanExporter
import io.opentelemetry.sdk.OpenTelemetrySdk
import io.opentelemetry.sdk.trace.SdkTracerProvider
import io.opentelemetry.sdk.trace.export.BatchSpanProcessor
import java.util.concurrent.TimeUnit
import javax.inject.Singleton

/**
 * Hilt module for OpenTelemetry SDK configuration
 */
@Module
@InstallIn(SingletonComponent::class)
object OpenTelemetryModule {

    private const val TAG = "OpenTelemetryModule"

    @Provides
    @Singleton
    fun provideOpenTelemetrySdk(
        application: Application
    ): OpenTelemetrySdk {
        // Falls back to a fixed collector and service name when the config values are null.
        val endpoint = TelemetryConfig.getEndpoint() ?: "https://collector.example"
        val apiKey = TelemetryConfig.getApiKey()
        val serviceName = TelemetryConfig.getServiceName() ?: "jaak-visage-sdk-android"
        val environment = "production"

        Log.d(TAG, "=== Initializing OpenTelemetry SDK ===")
        Log.d(TAG, "Endpoint: $endpoint")
        Log.d(TAG, "Service: $serviceName")
        Log.d(TAG, "Environment: $environment")
        Log.d(TAG, "SDK Version: ${Constants.VERSION_NAME}")
        Log.d(TAG, "Telemetry Enabled: ${TelemetryConfig.isEnabled()}")

        // Build headers for OTLP exporter
        val headers = mutableMapOf<String, String>()

        // Add Authorization header if API key is provided
        if (apiKey.isNotEmpty() && apiKey != "your-api-key-here") {
            headers["Authorization"] = "Bearer $apiKey"
            Log.d(TAG, "✅ Authentication header configured")
        } else {
            Log.w(TAG, "⚠️ No API key configured - authentication may fail")
            Log.w(TAG, "⚠️ Set OTLP_API_KEY in build.gradle or local.properties")
        }

        // Add service name and environment to headers
        headers["X-Service-Name"] = serviceName
        headers["X-Environment"] = environment
        headers["X-SDK-Version"] = Constants.VERSION_NAME
        headers["X-Android-SDK"] = Build.VERSION.SDK_INT.toString()
        headers["X-Device-Manufacturer"] = Build.MANUFACTURER

        // Create OTLP Span Exporter with headers
        val spanExporterBuilder = OtlpGrpcSpanExporter.builder()
            .setEndpoint(endpoint)

        // Add all headers
        headers.forEach { (key, value) ->
            spanExporterBuilder.addHeader(key, value)
        }

        // Headers must be added before build; the exporter does not pick up changes made to the
        // map afterwards.
        val otlpSpanExporter = spanExporterBuilder.build()

        Log.d(TAG, "OTLP Span Exporter configured with ${headers.size} headers:")
        headers.forEach { (key, value) ->
            val displayValue = if (key == "Authorization") "Bearer ***${value.takeLast(4)}" else value
            Log.d(TAG, "  - $key: $displayValue")
        }

        // Create BatchSpanProcessor
        val spanProcessor = BatchSpanProcessor.builder(otlpSpanExporter)
            .setMaxQueueSize(2048) // Maximum spans to queue
            .setMaxExportBatchSize(512) // Maximum spans per export batch
            .setExporterTimeout(30, TimeUnit.SECONDS) // Export timeout
            .setScheduleDelay(5, TimeUnit.SECONDS) // Export interval
            .build()

        // Create SDK Tracer Provider
        // Note: Service metadata (name, environment, SDK version) is sent via OTLP headers above
        val tracerProvider = SdkTracerProvider.builder()
            .addSpanProcessor(spanProcessor)
            .build()

        // Build OpenTelemetry SDK
        val openTelemetry = OpenTelemetrySdk.builder()
            .setTracerProvider(tracerProvider)
            .build()

        // Register as global OpenTelemetry instance
        GlobalOpenTelemetry.set(openTelemetry)

        Log.d(TAG, "✅ OpenTelemetry SDK initialized successfully")
        Log.d(TAG, "=====================================")

        return openTelemetry
    }
}
