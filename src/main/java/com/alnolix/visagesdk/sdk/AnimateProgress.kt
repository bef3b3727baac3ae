/*
 * Grows targetView's width toward parentContainer's width in 50 steps about 100 ms apart, and
 * holds while isHelpPaused is true.
 */
package com.alnolix.visagesdk.sdk

import android.view.View
import kotlinx.coroutines.delay

suspend fun VideoCameraActivity.animateProgress(parentContainer: View, targetView: View) {
    delay(100)
    val totalWidth = parentContainer.width
    val totalSteps = 50
    val stepDuration = 100L
    repeat(totalSteps) {
        // Pausing delays a step but never skips it.
        while (isHelpPaused) {
            delay(100)
        }
        currentProgress++
        val progressPercent = (currentProgress / totalSteps.toFloat())
        // For example, currentProgress 25 with width 400 gives 0.5 and 200 pixels.
        val newWidth = (totalWidth * progressPercent).toInt()
        // Layout params are changed on the UI thread.
        runOnUiThread {
            val params = targetView.layoutParams
            params.width = newWidth
            targetView.layoutParams = params
        }
        delay(stepDuration)
    }
}
