/*
 * Handles the on-screen back button inside a telemetry span: it tags the span as a back button
 * cancelling the recording and logs an event, then sets a cancelled result and finishes the
 * activity.
 */
package com.alnolix.visagesdk.sdk

import android.app.Activity
import android.content.Intent

import io.opentelemetry.api.trace.Span

internal class BackButtonSpanAction(
    private val activity: VideoCameraActivity,
) : (Span) -> Unit {
    override fun invoke(buttonSpan: Span) {
        buttonSpan.setAttribute("button", "back")
        buttonSpan.setAttribute("action", "cancel_recording")
        buttonSpan.addEvent("video_camera.button.back.finishing_activity")
        val resultIntent = Intent()
        activity.setResult(Activity.RESULT_CANCELED, resultIntent)
        activity.finish()
    }
}
