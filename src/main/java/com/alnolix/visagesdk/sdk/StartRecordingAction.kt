/*
 * Starts a recording through the activity, ignoring the call while one is already active.
 */
package com.alnolix.visagesdk.sdk

internal class StartRecordingAction(
    private val activity: VideoCameraActivity,
) : () -> Unit {
    override fun invoke() {
        if (!activity.isRecordingActive) {
            activity.startRecording()
        }
    }
}
