/*
 * Starts VisageActivity directly, with the camera permission granted unless a test says otherwise.
 * It feeds the hub results as if the capture and preview screens had returned, then checks the
 * result the hub sets. videoFile() writes a 3000-byte file into app storage to give real URIs. The
 * cases cover a successful capture whose URI is then encoded by InitialFormActivity, a cancelled
 * capture, a denied permission, the document button, and the preview loop when
 * Constants.SHOW_PREVIEW is on.
 */
package com.alnolix.visagesdk.ui.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.alnolix.visagesdk.AppTest
import com.alnolix.visagesdk.R
import com.alnolix.visagesdk.sdk.VideoCameraActivity
import com.alnolix.visagesdk.utils.Constants
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** What lies behind the licence check: the hub is started directly. */
@RunWith(RobolectricTestRunner::class)
class VisageActivityTest : AppTest() {

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * SHOW_PREVIEW is a global flag, so it is reset after every test to keep one test's setting
     * from reaching the next.
     */
    @After
    fun restorePreview() {
        Constants.SHOW_PREVIEW = false
    }

    private fun hub(cameraGranted: Boolean = true): VisageActivity {
        // Granting before setup means the permission is already held while the activity is
        // created. Without the grant, a permission request is recorded instead, which
        // deniedCameraPermissionIsReported relies on.
        if (cameraGranted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        return Robolectric.buildActivity(VisageActivity::class.java).setup().get()
    }

    private fun videoFile(): Uri {
        val file = File(app.filesDir, "capture.mp4")
        // Bytes 0 to 2999 cast to Byte wrap every 256, giving known content that the Base64 check
        // below recomputes.
        file.writeBytes(ByteArray(3000) { it.toByte() })
        return Uri.fromFile(file)
    }

    /**
     * Gives null when the result carries no error extra.
     */
    private fun error(activity: Activity) = shadowOf(activity).resultIntent.getStringExtra(Constants.EXTRA_ERROR_MESSAGE)

    @Test
    fun capturedVideoComesBackToTheListenerAsBase64() {
        val hub = hub()
        hub.findViewById<android.view.View>(R.id.ivBtnVideo).performClick()
        // nextStartedActivity pops the intent recorded by the click, which must target
        // VideoCameraActivity.
        val capture = shadowOf(hub).nextStartedActivity
        assertEquals(VideoCameraActivity::class.java.name, capture.component!!.className)

        val uri = videoFile()
        // With preview off, a successful capture makes the hub finish at once with RESULT_OK,
        // process type 2 and the same URI.
        shadowOf(hub).receiveResult(capture, Activity.RESULT_OK, Intent().putExtra(Constants.EXTRA_VIDEO_URI, uri))

        assertEquals(Activity.RESULT_OK, shadowOf(hub).resultCode)
        val result = shadowOf(hub).resultIntent
        val type = result.getIntExtra(Constants.EXTRA_TYPE_PROCESS, 0)
        assertEquals(2, type)
        assertEquals(uri, result.getParcelableExtra(Constants.EXTRA_RESOURCE_URI, Uri::class.java))

        // A separate form activity receives the type and URI through onSuccessVisage, and its log
        // output is then checked.
        val form = Robolectric.buildActivity(InitialFormActivity::class.java).setup().get()
        form.onSuccessVisage(type, uri)
        // Base64.DEFAULT inserts line breaks, so the expected length counts them too, and the
        // logged length must equal it exactly.
        val expected = Base64.encodeToString(ByteArray(3000) { it.toByte() }, Base64.DEFAULT)
        assertTrue(ShadowLog.getLogsForTag("InitialForm").any { it.msg == "Base64 Length: ${expected.length}" })
        assertTrue(ShadowLog.getLogsForTag("InitialForm").any { it.msg == "✅ Video successfully converted to Base64" })
    }

    @Test
    fun cancelledCaptureCancelsTheHub() {
        val hub = hub()
        hub.findViewById<android.view.View>(R.id.ivBtnVideo).performClick()
        // A cancelled capture yields the cancel toast, a cancelled result and a finishing hub.
        shadowOf(hub).receiveResult(shadowOf(hub).nextStartedActivity, Activity.RESULT_CANCELED, Intent())

        assertEquals(hub.getString(R.string.error_cancel_user), ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_CANCELED, shadowOf(hub).resultCode)
        assertTrue(hub.isFinishing)
    }

    @Test
    fun deniedCameraPermissionIsReported() {
        val hub = hub(cameraGranted = false)
        // Without the grant, the hub asked for CAMERA alone at start. The recorded request
        // supplies the request code to answer with.
        val request = shadowOf(hub).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())

        // Answering the recorded request with a denial makes the hub cancel with the
        // permission_denied text as its error.
        hub.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

        assertEquals(Activity.RESULT_CANCELED, shadowOf(hub).resultCode)
        assertEquals(hub.getString(R.string.permission_denied), error(hub))
    }

    @Test
    fun documentButtonReportsThatPhotoCaptureIsRemoved() {
        val hub = hub()
        // The document button starts nothing and cancels with a fixed message.
        hub.findViewById<android.view.View>(R.id.ivBtnDocument).performClick()

        assertEquals(Activity.RESULT_CANCELED, shadowOf(hub).resultCode)
        assertEquals("Photo functionality has been removed - only video recording is available", error(hub))
        assertEquals(null, shadowOf(hub).nextStartedActivity)
    }

    @Test
    fun previewDecidesBetweenCapturingAgainAndReturning() {
        Constants.SHOW_PREVIEW = true
        val hub = hub()
        val uri = videoFile()
        // Calling the capture callback directly skips the camera. With preview on, the hub opens
        // the preview screen with the URI instead of finishing.
        hub.onVideoCameraCapture(uri)
        val preview = shadowOf(hub).nextStartedActivity
        assertEquals(PreviewCameraValidationActivity::class.java.name, preview.component!!.className)
        assertEquals(uri, preview.getParcelableExtra(Constants.EXTRA_RESOURCE_URI, Uri::class.java))

        // A preview result carrying EXTRA_AGAIN makes the hub launch video capture again rather
        // than finish.
        shadowOf(hub).receiveResult(preview, Activity.RESULT_OK, Intent().putExtra(Constants.EXTRA_AGAIN, 2))
        assertEquals(VideoCameraActivity::class.java.name, shadowOf(hub).nextStartedActivity.component!!.className)

        // The second capture opens the preview again. This time the result carries the URI and
        // type, so the hub finishes with RESULT_OK and returns the URI.
        hub.onVideoCameraCapture(uri)
        val again = shadowOf(hub).nextStartedActivity
        shadowOf(hub).receiveResult(
            again, Activity.RESULT_OK,
            Intent().putExtra(Constants.EXTRA_RESOURCE_URI, uri).putExtra(Constants.EXTRA_TYPE_PROCESS, 2)
        )
        assertEquals(Activity.RESULT_OK, shadowOf(hub).resultCode)
        assertEquals(uri, shadowOf(hub).resultIntent.getParcelableExtra(Constants.EXTRA_RESOURCE_URI, Uri::class.java))
    }
}
