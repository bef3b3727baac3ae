/*
 * Ends an active recording and puts the activity into processing mode, turning off face detection
 * and the recording animation. It does nothing if no recording is active.
 */
package com.alnolix.visagesdk.sdk

import android.view.View

internal class FinishRecordingAction(
    private val activity: VideoCameraActivity,
) : () -> Unit {
    override fun invoke() {
        if (activity.isRecordingActive) {
            activity.finishRecording()
            activity.isProcessingVideo = true
            activity.faceDetectionEnabled = false
            activity.stopRecordingAnimation()
            // The message view is hidden on the UI thread because Android views may only be
            // touched there.
            activity.runOnUiThread {
                activity.binding.tvIndicativeMessage.visibility = View.GONE
            }
        }
    }
}
