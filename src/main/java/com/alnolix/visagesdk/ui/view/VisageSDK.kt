/*
 * Gives a host activity one call, startVisage, that runs the device check, license validation and
 * capture, and delivers to the VisageListener either a process type with a uri or an error
 * message. The setters write straight into the shared Constants, so they apply to whatever starts
 * afterwards, not only to this instance. The two launchers chain the activities: licenseLauncher
 * opens VisageActivity on success, and visageLauncher decodes that activity's result, with every
 * non-OK result becoming an error string.
 */
package com.alnolix.visagesdk.ui.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.alnolix.visagesdk.R
import com.alnolix.visagesdk.ui.adapter.VisageListener
import com.alnolix.visagesdk.utils.CameraFacing
import com.alnolix.visagesdk.utils.Constants
import com.alnolix.visagesdk.utils.SecurityLevel
import com.alnolix.visagesdk.utils.TelemetryHelper
import com.alnolix.visagesdk.utils.security.DeviceSecurityValidator
import com.alnolix.visagesdk.utils.security.SecurityTestUtils

/**
 * Entry point of the SDK for a host activity: applies the configuration, checks the device, then
 * runs license validation and the capture hub, reporting the outcome to the listener.
 * Its result launchers are registered at construction, so it must be built in the host's onCreate.
 */
class VisageSDK(private val activity: AppCompatActivity, private val listener: VisageListener) {

    companion object {
        private const val TAG = "VisageSDK"

        /** The license that ValidationLicenseActivity validates. */
        var license: String? = null
            private set

        /**
         * Stores the license in the companion, shared by every instance; if it is never called,
         * validation receives an empty string.
         */
        fun initialize(license: String) {
            this.license = license
        }
    }

    /**
     * Registered during construction; registering after the host has started throws, which is why
     * the class must be built in onCreate.
     */
    private val visageLauncher: ActivityResultLauncher<Intent> = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data?.getParcelableExtra(Constants.EXTRA_RESOURCE_URI, Uri::class.java)
            } else {
                @Suppress("DEPRECATION")
                data?.getParcelableExtra(Constants.EXTRA_RESOURCE_URI) as? Uri
            }
            // When the type extra or the data is missing, it defaults to 2, the same process type
            // that VisageActivity sends.
            listener.onSuccessVisage(data?.getIntExtra(Constants.EXTRA_TYPE_PROCESS, 2) ?: 2, uri)
        } else {
            listener.onErrorVisage(errorMessage(result))
        }
    }

    /**
     * Only a granted license opens the capture hub; a refusal or cancel is reported to the
     * listener at once.
     */
    private val licenseLauncher: ActivityResultLauncher<Intent> = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            visageLauncher.launch(Intent(activity, VisageActivity::class.java))
        } else {
            listener.onErrorVisage(errorMessage(result))
        }
    }

    /**
     * Takes the error text from the child activity's result, or the cancel string when none was
     * sent, as when the user backs out.
     */
    private fun errorMessage(result: ActivityResult): String =
        result.data?.getStringExtra(Constants.EXTRA_ERROR_MESSAGE)
            ?: activity.getString(R.string.error_cancel_user)

    fun setCameraFacing(cameraFacing: CameraFacing) {
        // VideoCameraActivity reads this when it binds the camera and also rewrites it on a camera
        // switch.
        Constants.CAMERA_FACING = cameraFacing
    }

    fun setConfigPanel(show: Boolean) {
        Constants.SHOW_CONFIG_PANEL = show
    }

    fun setDebugMode(show: Boolean) {
        Constants.SHOW_DEBUG_MODE = show
    }

    fun setShowVideoSizeToast(show: Boolean) {
        Constants.SHOW_VIDEO_SIZE_TOAST = show
    }

    fun setSecurityValidation(enabled: Boolean) {
        // Only startVisage reads this flag; runSecurityTest and isDeviceSecure run their checks
        // whatever it is set to.
        Constants.ENABLE_SECURITY_VALIDATION = enabled
    }

    fun setVirtualCameraSecurityLevel(level: SecurityLevel) {
        Constants.VIRTUAL_CAMERA_SECURITY_LEVEL = level
    }

    fun setEmulatorSecurityLevel(level: SecurityLevel) {
        Constants.EMULATOR_SECURITY_LEVEL = level
    }

    fun setSecurityDebugMode(enabled: Boolean) {
        Constants.SECURITY_DEBUG_MODE = enabled
    }

    fun runSecurityTest(): String = SecurityTestUtils.runCompleteSecurityTest(activity)

    /**
     * Runs a fresh DeviceSecurityValidator check on each call, with nothing cached.
     */
    fun isDeviceSecure(): Boolean = DeviceSecurityValidator(activity).validateDeviceSecurity().isAllowed

    /**
     * With security validation on, a device the validator blocks gets the reason and nothing
     * starts; otherwise license validation opens, and its success opens the capture hub.
     */
    fun startVisage() {
        TelemetryHelper.trace("visage_sdk.start") { span ->
            span.setAttribute("security_validation.enabled", Constants.ENABLE_SECURITY_VALIDATION)
            if (Constants.ENABLE_SECURITY_VALIDATION) {
                val security = DeviceSecurityValidator(activity).validateDeviceSecurity()
                span.setAttribute("security_validation.status", security.validationStatus.name)
                if (!security.isAllowed) {
                    span.addEvent("visage_sdk.start.device_blocked")
                    Log.w(TAG, "Device blocked: ${security.reason}")
                    listener.onErrorVisage(security.reason)
                    // Leaves the trace block, which is the whole body, so the license screen is
                    // not opened.
                    return@trace
                }
            }
            span.addEvent("visage_sdk.start.validating_license")
            licenseLauncher.launch(Intent(activity, ValidationLicenseActivity::class.java))
        }
    }
}
