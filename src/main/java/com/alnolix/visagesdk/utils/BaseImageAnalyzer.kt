package com.alnolix.visagesdk.utils

import android.graphics.Rect
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage

/**
 * Camera frame analyser: each frame becomes a bitmap InputImage carrying the frame's rotation, is
 * handed to detectInImage, and its results go to onSuccess with the frame's upright bounds.
 * The frame is closed once detection completes, so the camera can deliver the next one.
 */
abstract class BaseImageAnalyzer<T> : ImageAnalysis.Analyzer {

    abstract val graphicOverlay: GraphicOverlay

    override fun analyze(imageProxy: ImageProxy) {
        val rotation = imageProxy.imageInfo.rotationDegrees
        val bitmap = try {
            imageProxy.toBitmap()
        } catch (e: Exception) {
            onFailure(e)
            // This path must close the frame too, or the camera stops delivering frames.
            imageProxy.close()
            return
        }
        // A frame turned by 90 or 270 degrees is upright with its sides swapped.
        val rect = if (rotation % 180 == 0) {
            Rect(0, 0, bitmap.width, bitmap.height)
        } else {
            // A 640x480 bitmap at rotation 90 gives a rect 480 wide and 640 high.
            Rect(0, 0, bitmap.height, bitmap.width)
        }
        // The complete listener runs after success or failure, so each frame is closed once,
        // whatever detection returns.
        detectInImage(InputImage.fromBitmap(bitmap, rotation))
            .addOnSuccessListener { results -> onSuccess(results, graphicOverlay, rect) }
            .addOnFailureListener { e -> onFailure(e) }
            .addOnCompleteListener { imageProxy.close() }
    }

    abstract fun detectInImage(image: InputImage): Task<T>

    abstract fun stop()

    abstract fun onSuccess(results: T, graphicOverlay: GraphicOverlay, rect: Rect)

    abstract fun onFailure(e: Exception)
}
