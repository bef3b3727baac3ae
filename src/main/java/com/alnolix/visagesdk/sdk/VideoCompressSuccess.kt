/*
 * Records a successful compression on a span: compressed size, original size, compression ratio
 * and duration, returning the span for chaining.
 */
package com.alnolix.visagesdk.sdk

import io.opentelemetry.api.trace.Span

class VideoCompressSuccess(
    private val size: Long,
    private val activity: VideoCameraActivity,
    private val compressionRatio: Int,
    private val duration: Long
) : (Span) -> Span {

    override fun invoke(span: Span): Span {

        span.setAttribute("processing.status", "success")
        span.setAttribute("video.compressed_size_bytes", size)
        // The original size is read from the activity when the span is invoked, not when this
        // object is constructed.
        span.setAttribute("video.original_size_bytes", activity.videoOriginalSize)
        span.setAttribute("video.compression_ratio_percent", activity.videoOriginalSize)
        span.setAttribute("video.compression_ratio_percent", compressionRatio.toLong())
        return span.setAttribute("processing.duration_ms", duration)
    }

}
