/*
 * Callbacks for a camera capture: a video Uri that may be null, an error text, or cancellation by
 * the user.
 */
package com.alnolix.visagesdk.sdk.interfaces

import android.net.Uri

interface PhotoVideoCaptureListener {
    fun onVideoCameraCapture(uri: Uri?)
    fun onErrorCameraCaptured(errorText: String)
    fun onCanceledUserCamera()
}
