/*
 * Sets a span's status to ERROR and records the failure message and duration, returning the span
 * from the last setAttribute for chaining.
 */
package com.alnolix.visagesdk.sdk

import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.StatusCode

class VideoCompressFailure(private val failureMessage: String, private val duration: Long) :
    (Span) -> Span {

    override fun invoke(span: Span): Span {
        span.setStatus(StatusCode.ERROR, "Video compression failed")
        span.setAttribute("error.message", failureMessage)
        return span.setAttribute("processing.duration_ms", duration)
    }
}
