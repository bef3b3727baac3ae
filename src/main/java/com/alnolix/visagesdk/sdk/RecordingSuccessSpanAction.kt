/*
 * Tags a span with a success recording status and returns it for chaining.
 */
package com.alnolix.visagesdk.sdk

import io.opentelemetry.api.trace.Span

internal object RecordingSuccessSpanAction : (Span) -> Span {
    override fun invoke(span: Span): Span {
        return span.setAttribute("recording.status", "success")
    }
}
