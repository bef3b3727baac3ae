package com.alnolix.visagesdk.sdk

import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.StatusCode

/**
 * Sets the span status to ERROR and records the message and the elapsed milliseconds.
 */
class VideoCompressFailure(private val failureMessage: String, private val duration: Long) :
    Function1<Span, Span> {

    override fun invoke(p1: Span): Span {
        p1.setStatus(StatusCode.ERROR, "Video compression failed")
        p1.setAttribute("error.message", failureMessage)
        return p1.setAttribute("processing.duration_ms", duration)
    }
}
