/*
 * Supplies the activity's faceDetectionEnabled flag, read fresh on each call.
 */
package com.alnolix.visagesdk.sdk

internal class FaceDetectionEnabledProvider(
    private val activity: VideoCameraActivity,
) : () -> Boolean {
    override fun invoke(): Boolean = activity.faceDetectionEnabled
}
