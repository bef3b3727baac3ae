/*
 * Handles the switch-camera button inside a telemetry span, recording the facing in use before the
 * switch, then asking the activity to switch cameras.
 */
package com.alnolix.visagesdk.sdk

import com.alnolix.visagesdk.utils.Constants

import io.opentelemetry.api.trace.Span

internal class SwitchCameraSpanAction(
    private val activity: VideoCameraActivity,
) : (Span) -> Unit {
    override fun invoke(buttonSpan: Span) {
        buttonSpan.setAttribute("button", "switch_camera")
        buttonSpan.setAttribute("current_facing", Constants.CAMERA_FACING.name)
        buttonSpan.addEvent("video_camera.button.switch_camera.switching")
        activity.switchCamera()
    }
}
