/*
 * Marks a span as a failed recording, storing the numeric error code both in the message text and
 * as a string attribute.
 */
package com.alnolix.visagesdk.sdk

import io.opentelemetry.api.common.AttributeKey
import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.StatusCode

internal class RecordingErrorSpanAction(
    private val errorCode: Int,
) : (Span) -> Span {
    override fun invoke(span: Span): Span {
        span.setStatus(StatusCode.ERROR, "Video recording failed")
        span.setAttribute("error.message", "Captured video ended with error: $errorCode")
        span.setAttribute(AttributeKey.stringKey("error.code"), errorCode.toString())
        // Only code 8 sets error.is_server_died to true; the span is returned for chaining.
        return span.setAttribute("error.is_server_died", errorCode == 8)
    }
}
