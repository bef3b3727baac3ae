/*
 * Stops the active recording and its animation. When no recording is active it still stops the
 * animation so the indicator is not left showing, and it logs both cases.
 */
package com.alnolix.visagesdk.sdk

import android.util.Log

internal class StopRecordingAction(
    private val activity: VideoCameraActivity,
) : () -> Unit {
    override fun invoke() {
        Log.d("VideoCameraActivity", "onStopRecording llamado - isRecordingActive: ${activity.isRecordingActive}")
        if (activity.isRecordingActive) {
            activity.stopRecording()
            activity.stopRecordingAnimation()
        } else {
            activity.stopRecordingAnimation()
            Log.d("VideoCameraActivity", "Icono ocultado aunque isRecordingActive = false")
        }
    }
}
