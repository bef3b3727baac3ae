/*
 * Lets a host AppCompatActivity record a video through VideoCameraActivity and get back its Uri, a
 * cancel, or a localized error message through an optional listener. Construction registers the
 * activity-result launchers and at once checks, or asks for, the CAMERA permission, keeping the
 * outcome in a boolean flag. startCameraVideo consults that flag and starts the camera screen. Its
 * result callback pulls the Uri out of an extra and passes it on through successVideo. With a null
 * listener, all listener callbacks are skipped.
 */
package com.alnolix.visagesdk.sdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.alnolix.visagesdk.R
import com.alnolix.visagesdk.sdk.interfaces.PhotoVideoCaptureListener
import com.alnolix.visagesdk.utils.Constants

class PhotoVideoCameraSDK(private val activity: AppCompatActivity, private val listener: PhotoVideoCaptureListener?) {

    private lateinit var takePictureLauncher: ActivityResultLauncher<Intent>
    private lateinit var takeVideoLauncher: ActivityResultLauncher<Intent>

    private lateinit var requestPermission: ActivityResultLauncher<String>
    /**
     * Cached grant state, set by the constructor check or the permission callback and read by
     * startCameraVideo; it stays false while the permission dialog is still open.
     */
    private var permission = false

    /**
     * registerForActivityResult must run before the activity reaches STARTED, so this object has
     * to be built early, as in onCreate. Launchers come first because checkCameraPermission may
     * launch requestPermission, a lateinit that would otherwise be unassigned.
     */
    init {
        initLaunchers()
        checkCameraPermission()
    }

    private fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            permission = true
        } else {
            requestPermission.launch(Manifest.permission.CAMERA)
        }
    }

    private fun initLaunchers() {
        takePictureLauncher = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            try {
                if (result.resultCode == Activity.RESULT_OK) {
                    val data: Intent? = result.data

                    // From API 33 the typed overload is used; older versions use the deprecated
                    // one, where as? turns a missing or non-Uri extra into null instead of
                    // throwing.
                    val uriImage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        data?.getParcelableExtra(Constants.EXTRA_PHOTO_URI, Uri::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        data?.getParcelableExtra(Constants.EXTRA_PHOTO_URI) as? Uri
                    }

                    if (uriImage != null) {
                        successPhoto(uriImage)
                    } else {
                        listener?.onErrorCameraCaptured(activity.getString(R.string.error_uri_image))
                    }
                } else if (result.resultCode == Activity.RESULT_CANCELED) {
                    // The toast shows even when no listener is set; the cancel is then reported
                    // through onCanceledUserCamera.
                    Toast.makeText(activity,activity.getString(R.string.error_cancel_user), Toast.LENGTH_SHORT).show()
                    listener?.onCanceledUserCamera()
                } else {
                    listener?.onErrorCameraCaptured(activity.getString(R.string.error_activity_complete))
                }
            } catch (e: Exception) {
                // Exceptions while reading the result are logged and reported as a generic
                // processing error, not propagated.
                e.printStackTrace()
                listener?.onErrorCameraCaptured(activity.getString(R.string.error_procesing_uri))
            }
        }



        takeVideoLauncher = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            try {
                if (result.resultCode == Activity.RESULT_OK) {
                    val data: Intent? = result.data

                    val uriVideo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        data?.getParcelableExtra(Constants.EXTRA_VIDEO_URI, Uri::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        data?.getParcelableExtra(Constants.EXTRA_VIDEO_URI) as? Uri
                    }

                    // A RESULT_OK with a null data intent or without EXTRA_VIDEO_URI ends here as
                    // an error, not as a success with null.
                    if (uriVideo != null) {
                        successVideo(uriVideo)
                    } else {
                        listener?.onErrorCameraCaptured(activity.getString(R.string.error_uri_video))
                    }
                } else if (result.resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(activity,activity.getString(R.string.error_cancel_user), Toast.LENGTH_SHORT).show()
                    listener?.onCanceledUserCamera()
                } else {
                    listener?.onErrorCameraCaptured(activity.getString(R.string.error_activity_complete))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                listener?.onErrorCameraCaptured(activity.getString(R.string.error_procesing_uri))
            }
        }

        requestPermission =
            activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                if (isGranted) {
                    permission = true
                } else {
                    // A denial resets the flag so an earlier grant is not kept, and the listener
                    // is told why.
                    permission = false
                    listener?.onErrorCameraCaptured(activity.getString(R.string.permission_denied))
                }
            }
    }

    // Photo functionality removed - Only video recording is available

    fun successPhoto(result: Uri?) {
        // Photo functionality removed - Only video recording available
    }

    /**
     * The video launcher only calls this with a non-null Uri, but a direct caller may pass null,
     * which is forwarded unchanged.
     */
    fun successVideo(result: Uri?) {
        listener?.onVideoCameraCapture(result)
    }


    // Photo capture removed - Only video recording is available

    fun startCameraPhoto() {
        // Photo functionality removed - reports an error to the listener
        listener?.onErrorCameraCaptured("Photo functionality has been removed - only video recording is available")
    }

    /**
     * Missing permission is reported, not requested again; the request is made only at
     * construction.
     */
    fun startCameraVideo() {
        // A grant made later in the system settings counts too, though the cached flag missed it.
        if (permission || ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED) {
            val intent = Intent(activity, VideoCameraActivity::class.java)
            takeVideoLauncher.launch(intent)
        } else {
            listener?.onErrorCameraCaptured(activity.getString(R.string.accept_permission_for_continue))
        }
    }

    /**
     * Writes a field on Constants, not on this instance, so the value is shared with any other
     * code that reads Constants.IS_ENABLE_MODEL_FACE.
     */
    fun setIsEnableModelFace(flag: Boolean){
        Constants.IS_ENABLE_MODEL_FACE = flag
    }

}
