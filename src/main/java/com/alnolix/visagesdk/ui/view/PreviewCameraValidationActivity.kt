/*
 * Shows the outcome of a capture step: it plays back a video whose URI came in the launching
 * intent, or shows an error message, and then returns a result to the caller. onCreate inflates
 * the binding and wires the buttons. It then reads the extras and picks one of the two display
 * paths, all inside a telemetry span. Both buttons finish with RESULT_OK: one returns a retry
 * value, the other returns the success flag, the URI and process type 2. Back presses are
 * swallowed, so the binding must exist before initComponents or either display method touches its
 * views.
 */
package com.alnolix.visagesdk.ui.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.alnolix.visagesdk.R
import com.alnolix.visagesdk.databinding.ActivityPreviewCameraValidationBinding
import com.alnolix.visagesdk.utils.Constants
import com.alnolix.visagesdk.utils.TelemetryHelper
import dagger.hilt.android.AndroidEntryPoint
import io.opentelemetry.api.trace.SpanKind

@AndroidEntryPoint(AppCompatActivity::class)
class PreviewCameraValidationActivity : Hilt_PreviewCameraValidationActivity() {

    private lateinit var binding: ActivityPreviewCameraValidationBinding

    /**
     * The continue button reads this at click time and returns it to the caller; it stays null
     * when the error path was shown.
     */
    var uriRes: Uri? = null
    /**
     * Falls back to 2 when the key is absent, but the launching intent must carry an extras bundle
     * or the !! throws.
     */
    private var typeProcess: Int = 0

    /**
     * Set at the start of onCreate and used for both the onCreate duration and the total time
     * until continue is pressed.
     */
    var activityStartTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        TelemetryHelper.trace(
            "preview_validation.activity.onCreate",
            SpanKind.INTERNAL
        ) { span ->
            activityStartTime = System.currentTimeMillis()
            span.setAttribute("activity", "PreviewCameraValidationActivity")
            span.addEvent("preview_validation.onCreate.started")

            super.onCreate(savedInstanceState)
            binding = ActivityPreviewCameraValidationBinding.inflate(layoutInflater)
            setContentView(binding.root)

            span.addEvent("preview_validation.onCreate.initializing_components")
            // Wiring listeners before the extras are read is harmless, since the click handlers
            // read uriRes only when clicked.
            initComponents()

            span.addEvent("preview_validation.onCreate.extracting_intent_extras")
            // On API 33+ the typed lookup is used; older releases use the untyped call plus a safe
            // cast, so a non-Uri parcelable becomes null and leads to the error path.
            uriRes =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra(Constants.EXTRA_RESOURCE_URI, Uri::class.java)
                else @Suppress("DEPRECATION") intent.getParcelableExtra<Parcelable>(Constants.EXTRA_RESOURCE_URI) as? Uri

            typeProcess = intent.extras?.getInt(Constants.EXTRA_TYPE_PROCESS, 2)!!

            span.setAttribute("uri.present", uriRes != null)
            span.setAttribute("process.type", typeProcess.toLong())

            if (uriRes != null) {
                span.setAttribute("result", "video_captured")
                span.addEvent("preview_validation.onCreate.showing_video")
                onVideoCameraCapture(uriRes)
            } else {
                // Calling toString on a missing message gives the text "null", which is then shown
                // to the user.
                val errorMessage = intent.extras?.getString(Constants.EXTRA_ERROR_MESSAGE).toString()
                span.setAttribute("result", "error")
                span.setAttribute("error.message", errorMessage)
                span.addEvent("preview_validation.onCreate.showing_error")
                onErrorCaptured(errorMessage)
            }

            val initDuration = System.currentTimeMillis() - activityStartTime
            span.setAttribute("onCreate.duration_ms", initDuration)
        }
    }

    /**
     * Shows the video view, hides the image view, and loops playback.
     */
    private fun onVideoCameraCapture(uri: Uri?) {
        binding.vvContent.visibility = View.VISIBLE
        binding.ivContent.visibility = View.GONE

        binding.vvContent.setVideoURI(uri)
        binding.vvContent.setOnPreparedListener { mediaPlayer ->
            val videoRatio = mediaPlayer.videoWidth.toFloat() / mediaPlayer.videoHeight.toFloat()
            val viewRatio = binding.vvContent.width.toFloat() / binding.vvContent.height.toFloat()
            val scale = videoRatio / viewRatio

            // 48 raw pixels are taken off each dimension before fitting.
            val availableWidth = binding.vvContent.width - 3 * 16
            val availableHeight = binding.vvContent.height - 3 * 16

            val width = if (scale >= 1f) {
                availableWidth
            } else {
                availableHeight * videoRatio
            }
            val height = if (scale >= 1f) {
                availableWidth / videoRatio
            } else {
                availableHeight
            }
            // toInt truncates the result, and requestLayout is needed for the new params to take
            // effect.
            binding.vvContent.layoutParams.width = width.toInt()
            binding.vvContent.layoutParams.height = height.toInt()
            binding.vvContent.requestLayout()
        }
        // Restarting on completion makes the clip loop until the activity finishes.
        binding.vvContent.setOnCompletionListener {
            binding.vvContent.start()
        }
        binding.vvContent.start()
    }

    /**
     * The image view's visibility is left as the layout sets it; only its drawable and the two
     * texts change.
     */
    private fun onErrorCaptured(errorText: String) {
        binding.ivContent.setImageResource(R.drawable.warning_error)
        binding.tvConsgratulation.setText(R.string.error_title)
        binding.tvDescription.text = errorText
    }

    private fun initComponents() {
        // The retry result carries only EXTRA_AGAIN = 2 and no URI, so the caller tells the two
        // outcomes apart by their extras.
        binding.tvBtnAgain.setOnClickListener {
            TelemetryHelper.trace("preview_validation.button.try_again_clicked") { span ->
                span.setAttribute("button", "try_again")
                span.setAttribute("action", "retry_capture")
                span.setAttribute("process.type", 2L)
                span.addEvent("preview_validation.button.try_again.finishing_activity")

                val resultIntent = Intent()
                resultIntent.putExtra(Constants.EXTRA_AGAIN, 2)
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        }

        // The success result is returned even if uriRes is null.
        binding.tvContinue.setOnClickListener {
            TelemetryHelper.trace("preview_validation.button.continue_clicked") { span ->
                span.setAttribute("button", "continue")
                span.setAttribute("action", "accept_video")
                span.setAttribute("has_uri", uriRes != null)
                span.setAttribute("process.type", 2L)
                span.addEvent("preview_validation.button.continue.returning_success")

                val resultIntent = Intent()
                resultIntent.putExtra(Constants.EXTRA_SUCCESS_FACE_DETECTOR, true)
                resultIntent.putExtra(Constants.EXTRA_RESOURCE_URI, uriRes)
                resultIntent.putExtra(Constants.EXTRA_TYPE_PROCESS, 2)
                setResult(Activity.RESULT_OK, resultIntent)

                val activityDuration = System.currentTimeMillis() - activityStartTime
                span.setAttribute("activity.total_duration_ms", activityDuration)
                finish()
            }
        }

        // Because the callback is enabled and tied to this activity's lifecycle, system back never
        // closes the screen; the user has to choose one of the two buttons.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    TelemetryHelper.trace("preview_validation.back_pressed") { span ->
                        span.setAttribute("action", "back_disabled")
                        span.addEvent("preview_validation.back_pressed.ignored")
                        // Disallow back navigation in preview state
                    }
                }
            }
        )
    }
}
