/*
 * Handles the help button inside a telemetry span, tagging and logging the press before asking the
 * activity to show its help overlay.
 */
package com.alnolix.visagesdk.sdk

import io.opentelemetry.api.trace.Span

internal class HelpButtonSpanAction(
    private val activity: VideoCameraActivity,
) : (Span) -> Unit {
    override fun invoke(buttonSpan: Span) {
        buttonSpan.setAttribute("button", "help")
        buttonSpan.addEvent("video_camera.button.help.showing_overlay")
        activity.showHelpOverlay()
    }
}
