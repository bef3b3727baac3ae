/*
 * Shows license validation in progress and turns LicenseViewModel's state into this activity's
 * result. onCreate observes licenseState and, on a fresh start only, asks the view model to
 * validate the license stored by VisageSDK. render updates the views for each state: a valid
 * license finishes at once with RESULT_OK, while a refusal stays on screen for REFUSAL_DISPLAY_MS
 * before the activity finishes with RESULT_CANCELED.
 */
package com.alnolix.visagesdk.ui.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.alnolix.visagesdk.R
import com.alnolix.visagesdk.databinding.ActivityValidationLicenseBinding
import com.alnolix.visagesdk.ui.viewmodel.LicenseViewModel
import com.alnolix.visagesdk.ui.viewmodel.LicenseViewModel.LicenseState
import com.alnolix.visagesdk.utils.Constants
import com.alnolix.visagesdk.utils.TelemetryHelper
import dagger.hilt.android.AndroidEntryPoint
import io.opentelemetry.api.trace.SpanKind

/**
 * Validates the license that VisageSDK.initialize stored: RESULT_OK when the server grants it,
 * otherwise the failure is shown and RESULT_CANCELED carries it under Constants.EXTRA_ERROR_MESSAGE.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class ValidationLicenseActivity : Hilt_ValidationLicenseActivity() {

    companion object {
        private const val TAG = "ValidationLicense"
        // How long a refusal stays on screen before the activity returns it.
        private const val REFUSAL_DISPLAY_MS = 2000L
    }

    private lateinit var binding: ActivityValidationLicenseBinding
    private val licenseViewModel: LicenseViewModel by viewModels()
    /**
     * Taken in onCreate; the valid-result trace reports the time elapsed since then.
     */
    private var activityStartTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        TelemetryHelper.trace("validation_license.activity.onCreate", SpanKind.INTERNAL) { span ->
            activityStartTime = System.currentTimeMillis()
            span.setAttribute("activity", "ValidationLicenseActivity")

            super.onCreate(savedInstanceState)
            binding = ActivityValidationLicenseBinding.inflate(layoutInflater)
            setContentView(binding.root)

            span.addEvent("validation_license.onCreate.observing_state")
            // Registered on every creation with this activity as owner, so a recreated screen
            // renders the state the view model still holds.
            licenseViewModel.licenseState.observe(this) { state -> render(state) }

            // A recreated activity keeps its view model, whose state is already being observed.
            if (savedInstanceState == null) {
                // A missing license becomes an empty string, which the license.provided attribute
                // records as false; validation is still requested.
                val license = VisageSDK.license.orEmpty()
                span.setAttribute("license.provided", license.isNotEmpty())
                span.addEvent("validation_license.onCreate.validating")
                licenseViewModel.validateLicense(license)
            }
        }
    }

    /**
     * Loading shows the spinner and clears any earlier description. Valid finishes immediately.
     * Invalid shows the message, sets the cancel result first, and finishes only after the delay
     * so the text can be read.
     */
    private fun render(state: LicenseState) {
        when (state) {
            is LicenseState.Loading -> {
                binding.vProcessingIcon.visibility = View.VISIBLE
                binding.progressBar.visibility = View.VISIBLE
                binding.tvStatus.setText(R.string.license_validating)
                binding.tvDescription.text = ""
            }
            is LicenseState.Valid -> TelemetryHelper.trace("validation_license.result.valid") { span ->
                span.setAttribute("session.present", state.response.sessionId.isNotEmpty())
                span.setAttribute("activity.total_duration_ms", System.currentTimeMillis() - activityStartTime)
                binding.progressBar.visibility = View.GONE
                binding.tvStatus.setText(R.string.license_valid)
                Log.d(TAG, "License validated")
                setResult(Activity.RESULT_OK)
                finish()
            }
            is LicenseState.Invalid -> TelemetryHelper.trace("validation_license.result.invalid") { span ->
                span.setAttribute("error.message", state.message)
                binding.progressBar.visibility = View.GONE
                binding.vProcessingIcon.visibility = View.GONE
                binding.tvStatus.setText(R.string.license_refused)
                binding.tvDescription.text = state.message
                Log.e(TAG, "License refused: ${state.message}")
                // The message travels under EXTRA_ERROR_MESSAGE, which VisageSDK reads back as the
                // error it passes to its listener.
                setResult(Activity.RESULT_CANCELED, Intent().putExtra(Constants.EXTRA_ERROR_MESSAGE, state.message))
                Handler(Looper.getMainLooper()).postDelayed({ finish() }, REFUSAL_DISPLAY_MS)
            }
        }
    }
}
