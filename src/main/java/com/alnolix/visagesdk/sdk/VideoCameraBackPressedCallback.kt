/*
 * Handles the system back gesture by opening a telemetry span, tagging it as a system back and
 * logging an event, then setting a cancelled result and finishing the activity.
 */
package com.alnolix.visagesdk.sdk

import android.app.Activity
import android.content.Intent

import androidx.activity.OnBackPressedCallback

import com.alnolix.visagesdk.utils.TelemetryHelper

internal class VideoCameraBackPressedCallback(
    private val activity: VideoCameraActivity,
) : OnBackPressedCallback(true) {
    /**
     * The callback is built enabled, so back presses reach this method once it is registered, and
     * the default back behaviour is skipped.
     */
    override fun handleOnBackPressed() {
        TelemetryHelper.trace("video_camera.back_pressed") { backSpan ->
            backSpan.setAttribute("action", "system_back")
            backSpan.addEvent("video_camera.back_pressed.finishing_activity")
            val resultIntent = Intent()
            activity.setResult(Activity.RESULT_CANCELED, resultIntent)
            activity.finish()
        }
    }
}
