/*
 * Aborts the camera activity with an error. The span gets the message as an attribute and an
 * event, then on the UI thread a toast is shown, any recording is closed and cleared, the
 * recording and processing flags are reset, and a cancelled result carrying the message finishes
 * the activity.
 */
package com.alnolix.visagesdk.sdk

import android.app.Activity
import android.content.Intent
import android.widget.Toast

import com.alnolix.visagesdk.utils.Constants

import io.opentelemetry.api.trace.Span

internal class FinishWithErrorSpanAction(
    private val error: String,
    private val activity: VideoCameraActivity,
) : (Span) -> Unit {
    override fun invoke(span: Span) {
        span.setAttribute("error.message", error)
        span.addEvent("video_camera.activity.finishing_with_error")
        activity.runOnUiThread {
            Toast.makeText(activity.baseContext, error, Toast.LENGTH_LONG).show()
            // The recording may already be null; clearing it afterwards keeps a later close from
            // reaching the same object.
            activity.recording?.close()
            activity.recording = null
            activity.isRecordingActive = false
            activity.isProcessingVideo = false

            val resultIntent = Intent().apply {
                putExtra(Constants.EXTRA_ERROR_MESSAGE, error)
            }

            activity.setResult(Activity.RESULT_CANCELED, resultIntent)
            span.addEvent("video_camera.activity.finishing")
            activity.finish()
        }
    }
}
