/*
 * After a 50 ms suspend, copies the parent view's width into the progress view's layoutParams on
 * the UI thread; reassigning the params applies the change.
 */
package com.alnolix.visagesdk.sdk

import android.view.View

import kotlinx.coroutines.delay

internal suspend fun syncProgressWidth(
    activity: VideoCameraActivity,
    currentProgressView: View,
    parentView: View,
) {
    delay(50)
    activity.runOnUiThread {
        val params = currentProgressView.layoutParams
        params.width = parentView.width
        currentProgressView.layoutParams = params
    }
}
