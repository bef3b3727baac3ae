/*
 * Forwards each face status to the activity's indicative message, but drops it while face
 * detection is disabled.
 */
package com.alnolix.visagesdk.sdk

import com.alnolix.visagesdk.utils.FaceStatus

internal class FaceStatusHandler(
    private val activity: VideoCameraActivity,
) : (FaceStatus) -> Unit {
    override fun invoke(faceStatus: FaceStatus) {
        if (activity.faceDetectionEnabled) {
            activity.updateIndicativeMessage(faceStatus)
        }
    }
}
