/*
 * Marks a span as a direct return and records the original file's size, or 0 when there is no
 * file.
 */
package com.alnolix.visagesdk.sdk

import io.opentelemetry.api.trace.Span
import java.io.File

class VideoCompressAttributes(private val originalFile: File?) : (Span) -> Span {
    override fun invoke(span: Span): Span {
        span.setAttribute("processing.status", "direct_return")
        return span.setAttribute("video.original_size_bytes", originalFile?.length() ?: 0L)
    }
}
