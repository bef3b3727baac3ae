/*
 * Hosts the capture buttons and turns the outcome of a capture into this activity's result. A
 * PhotoVideoCameraSDK, built with this activity as its listener, runs the camera.
 * onVideoCameraCapture either returns the uri at once or first opens
 * PreviewCameraValidationActivity, whose result can restart capture, accept the video or cancel.
 * Success carries the uri and TYPE_PROCESS_VIDEO, an error carries its text under
 * EXTRA_ERROR_MESSAGE, and a cancel carries no data.
 */
package com.alnolix.visagesdk.ui.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.alnolix.visagesdk.databinding.ActivityVisageBinding
import com.alnolix.visagesdk.sdk.PhotoVideoCameraSDK
import com.alnolix.visagesdk.sdk.interfaces.PhotoVideoCaptureListener
import com.alnolix.visagesdk.utils.Constants
import com.alnolix.visagesdk.utils.TelemetryHelper
import dagger.hilt.android.AndroidEntryPoint
import io.opentelemetry.api.trace.SpanKind

/**
 * Capture hub: the video button records the face video, whose uri goes back to VisageSDK, after
 * the preview screen when Constants.SHOW_PREVIEW is set.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class VisageActivity : Hilt_VisageActivity(), PhotoVideoCaptureListener {

    companion object {
        /**
         * Process type sent with every successful result here; VisageSDK falls back to the same
         * value 2 when the extra is missing.
         */
        private const val TYPE_PROCESS_VIDEO = 2
    }

    private lateinit var binding: ActivityVisageBinding
    private lateinit var photoVideoCameraSDK: PhotoVideoCameraSDK

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the result
     * API requires.
     */
    private val previewLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        TelemetryHelper.trace("visage.preview.result") { span ->
            val data = result.data
            span.setAttribute("result_code", result.resultCode.toLong())
            // An OK result carrying EXTRA_AGAIN asks for another capture; the activity stays open
            // and no result is set.
            if (result.resultCode == Activity.RESULT_OK && data?.hasExtra(Constants.EXTRA_AGAIN) == true) {
                span.addEvent("visage.preview.capturing_again")
                photoVideoCameraSDK.startCameraVideo()
            } else if (result.resultCode == Activity.RESULT_OK) {
                span.addEvent("visage.preview.continue")
                // API 33 added the typed getParcelableExtra. Older versions use the deprecated
                // untyped call with a safe cast, which yields null when the extra is absent or of
                // another type.
                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    data?.getParcelableExtra(Constants.EXTRA_RESOURCE_URI, Uri::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    data?.getParcelableExtra(Constants.EXTRA_RESOURCE_URI) as? Uri
                }
                finishWithVideo(uri)
            } else {
                onCanceledUserCamera()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        TelemetryHelper.trace("visage.activity.onCreate", SpanKind.INTERNAL) { span ->
            span.setAttribute("activity", "VisageActivity")
            super.onCreate(savedInstanceState)
            binding = ActivityVisageBinding.inflate(layoutInflater)
            setContentView(binding.root)

            span.addEvent("visage.onCreate.initializing_camera_sdk")
            // Created before the click listeners that call it.
            photoVideoCameraSDK = PhotoVideoCameraSDK(this, this)

            binding.ivBtnVideo.setOnClickListener {
                TelemetryHelper.trace("visage.button.video_clicked") { buttonSpan ->
                    buttonSpan.setAttribute("button", "video")
                    photoVideoCameraSDK.startCameraVideo()
                }
            }
            binding.ivBtnDocument.setOnClickListener {
                TelemetryHelper.trace("visage.button.document_clicked") { buttonSpan ->
                    buttonSpan.setAttribute("button", "document")
                    photoVideoCameraSDK.startCameraPhoto()
                }
            }
        }
    }

    override fun onVideoCameraCapture(uri: Uri?) {
        TelemetryHelper.trace("visage.video.captured") { span ->
            span.setAttribute("has_uri", uri != null)
            span.setAttribute("show_preview", Constants.SHOW_PREVIEW)
            if (Constants.SHOW_PREVIEW) {
                // The uri is passed to the preview screen, and when the result comes back, the uri
                // is read from it under the same key.
                previewLauncher.launch(
                    Intent(this, PreviewCameraValidationActivity::class.java)
                        .putExtra(Constants.EXTRA_RESOURCE_URI, uri)
                        .putExtra(Constants.EXTRA_TYPE_PROCESS, TYPE_PROCESS_VIDEO)
                )
            } else {
                // Without the preview, the captured uri becomes the result directly, null
                // included.
                finishWithVideo(uri)
            }
        }
    }

    /**
     * errorText reaches the VisageSDK listener through EXTRA_ERROR_MESSAGE.
     */
    override fun onErrorCameraCaptured(errorText: String) {
        TelemetryHelper.trace("visage.video.error") { span ->
            span.setAttribute("error.message", errorText)
            setResult(Activity.RESULT_CANCELED, Intent().putExtra(Constants.EXTRA_ERROR_MESSAGE, errorText))
            finish()
        }
    }

    override fun onCanceledUserCamera() {
        TelemetryHelper.trace("visage.video.canceled") { span ->
            span.addEvent("visage.video.canceled_by_user")
            // No data is attached, so VisageSDK reports its own cancel string instead.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun finishWithVideo(uri: Uri?) {
        setResult(
            Activity.RESULT_OK,
            Intent()
                .putExtra(Constants.EXTRA_RESOURCE_URI, uri)
                .putExtra(Constants.EXTRA_TYPE_PROCESS, TYPE_PROCESS_VIDEO)
        )
        finish()
    }
}
