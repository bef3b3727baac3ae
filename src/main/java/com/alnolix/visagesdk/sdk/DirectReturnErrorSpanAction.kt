/*
 * Marks a span as an error when a direct video copy fails and compression is used instead,
 * recording the exception and its simple class name.
 */
package com.alnolix.visagesdk.sdk

import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.StatusCode

internal class DirectReturnErrorSpanAction(
    private val e: Exception,
) : (Span) -> Span {
    override fun invoke(span: Span): Span {
        span.setStatus(StatusCode.ERROR, "Error copying video directly, falling back to compression")
        span.recordException(e)
        span.setAttribute("error.type", e.javaClass.simpleName)
        // A null message falls back to fixed text, and the span is returned for chaining.
        return span.setAttribute("error.message", e.message ?: "Unknown error during direct video return")
    }
}
