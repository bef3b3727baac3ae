package com.alnolix.visagesdk.config

import android.util.Log

/**
 * Configuration holder for telemetry settings
 */
object TelemetryConfig {
    
    private const val TAG = "TelemetryConfig"
    
    // Customer configuration
    @Volatile
    var apiKey: String? = null
        private set
    
    /**
     * Each field is volatile on its own; a reader may see a mix of old and new values while
     * configure is assigning them.
     */
    @Volatile
    var customEndpoint: String? = null
        private set
    
    @Volatile
    var customServiceName: String? = null
        private set
    
    @Volatile
    var telemetryEnabled: Boolean = true
        private set

    /**
     * Configure telemetry with customer API key.
     *
     * @param apiKey Customer API key
     * @param endpoint Optional custom endpoint
     * @param serviceName Optional service name override
     * @param enabled Enable/disable telemetry (default: true)
     */
    @JvmStatic
    @JvmOverloads
    fun configure(
        apiKey: String,
        endpoint: String? = null,
        serviceName: String? = null,
        enabled: Boolean = true
    ) {
        // A blank key is still stored and leaves enabled as passed, so configure never rejects
        // input; isConfigured later reports it as not configured.
        if (apiKey.isBlank()) {
            Log.w(TAG, "⚠️ API key is blank - telemetry will fail authentication")
        }
        
        this.apiKey = apiKey
        this.customEndpoint = endpoint
        this.customServiceName = serviceName
        this.telemetryEnabled = enabled
        
        Log.d(TAG, "Telemetry configuration updated:")
        // Only the last four characters are logged; for a key "abcd1234" this prints "***1234".
        Log.d(TAG, "  - API Key: ${if (apiKey.isNotBlank()) "***${apiKey.takeLast(4)}" else "NOT SET"}")
        Log.d(TAG, "  - Endpoint: ${endpoint ?: "default"}")
        Log.d(TAG, "  - Service Name: ${serviceName ?: "default"}")
        Log.d(TAG, "  - Enabled: $enabled")
    }

    /**
     * Disable telemetry
     */
    @JvmStatic
    fun disable() {
        telemetryEnabled = false
        Log.d(TAG, "Telemetry disabled")
    }

    /**
     * Enable telemetry (requires API key to be configured)
     */
    @JvmStatic
    fun enable() {
        // Unlike configure, enable refuses a missing key, so telemetry can stay disabled after
        // disable() until a key is set.
        if (apiKey.isNullOrBlank()) {
            Log.w(TAG, "⚠️ Cannot enable telemetry: API key not configured")
            Log.w(TAG, "⚠️ Call TelemetryConfig.configure(apiKey) first")
            return
        }
        telemetryEnabled = true
        Log.d(TAG, "Telemetry enabled")
    }

    /**
     * Reset configuration to defaults
     */
    @JvmStatic
    fun reset() {
        // Defaults restore enabled to true even though no key remains.
        apiKey = null
        customEndpoint = null
        customServiceName = null
        telemetryEnabled = true
        Log.d(TAG, "Telemetry configuration reset to defaults")
    }

    /**
     * Get the configured API key
     */
    internal fun getApiKey(): String = apiKey ?: ""

    /**
     * Get customer endpoint (null = use default)
     */
    internal fun getEndpoint(): String? = customEndpoint

    /**
     * Get customer service name (null = use default)
     */
    internal fun getServiceName(): String? = customServiceName

    /**
     * Check if telemetry is enabled
     */
    internal fun isEnabled(): Boolean = telemetryEnabled

    /**
     * Check if telemetry is properly configured
     */
    @JvmStatic
    fun isConfigured(): Boolean {
        // Enabled alone is not enough: after reset() telemetryEnabled is true but the key is null,
        // so this returns false.
        val configured = telemetryEnabled && !apiKey.isNullOrBlank()
        if (!configured) {
            Log.w(TAG, "⚠️ Telemetry not properly configured:")
            Log.w(TAG, "  - Enabled: $telemetryEnabled")
            Log.w(TAG, "  - API Key set: ${!apiKey.isNullOrBlank()}")
        }
        return configured
    }
}
