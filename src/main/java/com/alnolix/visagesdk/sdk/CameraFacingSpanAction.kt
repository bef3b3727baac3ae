/*
 * Stamps a span with the enum name of the camera facing held in Constants.CAMERA_FACING.
 */
package com.alnolix.visagesdk.sdk

import com.alnolix.visagesdk.utils.Constants

import io.opentelemetry.api.trace.Span

internal object CameraFacingSpanAction : (Span) -> Unit {
    override fun invoke(span: Span) {
        span.setAttribute("camera.facing", Constants.CAMERA_FACING.name)
    }
}
