package com.alnolix.visagesdk.sdk

import io.opentelemetry.api.trace.Span

class VideoCompressSuccess(
    private val size: Long,
    private val activity: VideoCameraActivity,
    private val compressionRatio: Int,
    private val duration: Long
) : Function1<Span, Span> {

    /**
     * Records the compressed size, the activity's original size, the ratio and the duration.
     */
    override fun invoke(p1: Span): Span {

        p1.setAttribute("processing.status", "success")
        p1.setAttribute("video.compressed_size_bytes", size)
        p1.setAttribute("video.original_size_bytes", activity.videoOriginalSize)
        p1.setAttribute("video.compression_ratio_percent", activity.videoOriginalSize)
        // A second write to the same key replaces the earlier value, so the Long ratio is the one
        // kept.
        p1.setAttribute("video.compression_ratio_percent", compressionRatio.toLong())
        return p1.setAttribute("processing.duration_ms", duration)
    }

}
