/*
 * Turns content or file URIs into Base64 text, builds CameraX selectors and use cases for the
 * front camera, and routes AppError values to Android logging. Each encoding helper opens a
 * stream, reads the whole content into memory, encodes it with Base64.DEFAULT (which wraps lines),
 * and closes the stream in finally; an IOException becomes null. The camera helpers read the
 * Camera2 hardware level through interop to detect or require level 3 on a front lens.
 */
package com.alnolix.visagesdk.utils

import android.content.ContentResolver
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.util.Log
import androidx.annotation.OptIn
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.camera2.interop.ExperimentalCamera2Interop
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Recorder
import androidx.camera.video.VideoCapture
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

object Utils {

    /**
     * Returns null when the resolver gives no stream or reading throws IOException, which includes
     * FileNotFoundException for a missing URI.
     */
    fun uriToBase64(contentResolver: ContentResolver, uri: Uri): String? {
        var inputStream: InputStream? = null
        return try {
            inputStream = contentResolver.openInputStream(uri)
            val imageBytes = inputStream?.readBytes()
            if (imageBytes != null) {
                Base64.encodeToString(imageBytes, Base64.DEFAULT)
            } else {
                null
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } finally {
            inputStream?.close()
        }
    }

    fun videoFileUriToBase64(contentResolver: ContentResolver, uri: Uri): String? {
        var videoInputStream: InputStream? = null
        return try {
            // A null stream throws NullPointerException here, which is not an IOException, so it
            // reaches the caller.
            videoInputStream = contentResolver.openInputStream(uri)!!
            val byteArrayOutputStream = ByteArrayOutputStream()
            // The stream is copied in 1024-byte chunks, writing only bytesRead each time; a
            // 2500-byte file goes in as 1024, 1024 and 452 bytes before read returns -1.
            val buffer = ByteArray(1024)
            var bytesRead: Int = videoInputStream.read(buffer)
            while (bytesRead != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead)
                bytesRead = videoInputStream.read(buffer)
            }
            val videoBytes = byteArrayOutputStream.toByteArray()
            Base64.encodeToString(videoBytes, Base64.DEFAULT)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } finally {
            videoInputStream?.close()
        }
    }

    fun videoCameraUriToBase64(uri: Uri): String? {
        var videoInputStream: InputStream? = null
        return try {
            // Uses the URI's path as a local file path, so it fits file-scheme URIs; a null path
            // throws NullPointerException past the catch.
            val videoFile = File(uri.path!!)
            videoInputStream = FileInputStream(videoFile)
            val byteArrayOutputStream = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var bytesRead = videoInputStream.read(buffer)
            while (bytesRead != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead)
                bytesRead = videoInputStream.read(buffer)
            }
            val videoBytes = byteArrayOutputStream.toByteArray()
            Base64.encodeToString(videoBytes, Base64.DEFAULT)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } finally {
            videoInputStream?.close()
        }
    }

    /**
     * True only when the first front camera reports level 3; a null provider, an API level below
     * N, no front camera or a missing characteristic all give false.
     */
    @OptIn(ExperimentalCamera2Interop::class)
    fun isFrontCameraLevel3Device(cameraProvider: ProcessCameraProvider?): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || cameraProvider == null) {
            // ランタイムエラーの回避
            return false
        }
        // The elvis at the end covers both an absent front camera and a null characteristic.
        return CameraSelector.DEFAULT_FRONT_CAMERA.filter(cameraProvider.availableCameraInfos)
            .firstOrNull()?.let { cameraInfo ->
                Camera2CameraInfo.from(cameraInfo)
                    .getCameraCharacteristic(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                    ?.let { level ->
                        level == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3
                    }
            } ?: false
    }

    /**
     * Keeps front cameras only if they report level 3, so on other devices no camera passes the
     * filter and binding cannot find one.
     */
    @OptIn(ExperimentalCamera2Interop::class)
    fun buildCameraSelector(): CameraSelector {
        return CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
            .addCameraFilter { cameraInfos ->
                cameraInfos.filter { cameraInfo ->
                    val level = Camera2CameraInfo.from(cameraInfo)
                        .getCameraCharacteristic(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                    // Below API N the version check short-circuits, so every camera is filtered
                    // out.
                    val isLevel3 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && level == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3
                    isLevel3
               }
            }
            .build()
    }

    /**
     * Maximize-quality mode favours image quality over capture latency.
     */
    fun buildImageCapture(): ImageCapture {
        return ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .build()
    }

    fun buildVideoCapture(): VideoCapture<Recorder> {
        // The Recorder keeps its builder defaults.
        val recorder = Recorder.Builder().build()
        return VideoCapture.withOutput(recorder)
    }

    /**
     * Each logError overload uses the error's name as the tag.
     */
    fun logError(error:AppError){
        Log.e(error.name, error.errorMessage)
    }

    fun logError(error:AppError, exception: Exception){
        Log.e(error.name, error.errorMessage, exception)
    }

    /**
     * The given message replaces the error's own message.
     */
    fun logError(error:AppError, message: String){
        Log.e(error.name, message)
    }

    /**
     * The exception may be null here, unlike the two-argument overload.
     */
    fun logError(error:AppError, errorMessage:String, exception: Exception?){
        Log.e(error.name,errorMessage, exception)
    }

    /**
     * Logs at debug priority although it takes an AppError.
     */
    fun logDebug(error:AppError, errorMessage:String){
        Log.d(error.name,errorMessage)
    }
}
