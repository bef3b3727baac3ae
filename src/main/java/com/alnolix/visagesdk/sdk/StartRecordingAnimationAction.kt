/*
 * Action that only asks the activity to start its recording animation.
 */
package com.alnolix.visagesdk.sdk

internal class StartRecordingAnimationAction(
    private val activity: VideoCameraActivity,
) : () -> Unit {
    override fun invoke() {
        activity.startRecordingAnimation()
    }
}
