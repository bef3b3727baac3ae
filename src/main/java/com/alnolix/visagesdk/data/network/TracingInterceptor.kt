package com.alnolix.visagesdk.data.network

import android.util.Log
import io.opentelemetry.api.trace.Span
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor that propagates OpenTelemetry trace context via W3C traceparent header
 */
class TracingInterceptor : Interceptor {

    companion object {
        private const val TAG = "TracingInterceptor"
        private const val TRACEPARENT_HEADER = "traceparent"
        private const val W3C_VERSION = "00"
    }

    /**
     * Adds a header only when Span.current() holds a valid context; otherwise the request goes out
     * unchanged.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // Get current span context
        val currentSpan = Span.current()
        val spanContext = currentSpan.spanContext

        // Only add traceparent if we have a valid span context
        if (!spanContext.isValid) {
            Log.w(TAG, "⚠️ No active span, skipping trace propagation for ${originalRequest.url}")
            return chain.proceed(originalRequest)
        }

        // Generate W3C traceparent header
        val traceId = spanContext.traceId // 32 hex chars
        val spanId = spanContext.spanId // 16 hex chars
        val traceFlags = if (spanContext.isSampled) "01" else "00" // 2 hex chars

        // Builds version-traceId-spanId-flags, e.g. 00 + 32 hex + 16 hex + 01 gives a 55-character
        // value.
        val traceparent = "$W3C_VERSION-$traceId-$spanId-$traceFlags"

        Log.d(TAG, """
            🔗 Propagating trace context:
            - URL: ${originalRequest.url}
            - TraceID: $traceId
            - SpanID: $spanId
            - Sampled: ${spanContext.isSampled}
            - traceparent: $traceparent
        """.trimIndent())

        // Add traceparent header
        val newRequest = originalRequest.newBuilder()
            .addHeader(TRACEPARENT_HEADER, traceparent)
            .build()

        // addHeader appends rather than replaces, so an incoming traceparent would be sent
        // alongside this one.
        return chain.proceed(newRequest)
    }
}
