/*
 * Exercises how VideoCameraActivity finishes and the guidance it shows, with no camera present. A
 * recording is a file of a given size passed to onRecordingFinalized with a finalize code. The
 * outcome is read from the shadow's result code and intent. FaceStatusHandler,
 * FaceDetectionEnabledProvider and HelpButtonSpanAction are called directly with the activity.
 * Camera facing and the config panel flag live in Constants, so they are restored after each test.
 */
package com.alnolix.visagesdk.sdk

import android.app.Activity
import android.net.Uri
import android.view.View
import androidx.camera.video.VideoRecordEvent
import com.alnolix.visagesdk.AppTest
import com.alnolix.visagesdk.R
import com.alnolix.visagesdk.utils.CameraFacing
import com.alnolix.visagesdk.utils.Constants
import com.alnolix.visagesdk.utils.FaceStatus
import io.opentelemetry.api.trace.Span
import java.io.File
import java.io.RandomAccessFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric has no camera: a resumed screen fails to bind and takes its error path, so the
 * other cases drive a created screen with recordings that the tests write.
 */
@RunWith(RobolectricTestRunner::class)
class VideoCameraActivityTest : AppTest() {

    @After
    fun restoreConfiguration() {
        Constants.CAMERA_FACING = CameraFacing.FRONT
        Constants.SHOW_CONFIG_PANEL = false
    }

    /**
     * Only create runs, so the screen never resumes and never tries to bind a camera.
     */
    private fun created(): VideoCameraActivity =
        Robolectric.buildActivity(VideoCameraActivity::class.java).create().get()

    private fun recording(activity: Activity, bytes: Long): File {
        // Every call uses the same path, so a later recording in one activity overwrites the
        // earlier one.
        val file = File(activity.filesDir, "recordings/test.mp4")
        file.parentFile!!.mkdirs()
        // setLength gives the file exactly that many bytes without writing anything. That is
        // enough for size checks, but the file is not a readable video.
        RandomAccessFile(file, "rw").use { it.setLength(bytes) }
        return file
    }

    /**
     * Null when the activity set no result intent or the intent has no error extra.
     */
    private fun errorMessage(activity: Activity): String? =
        shadowOf(activity).resultIntent?.getStringExtra("error_message")

    @Test
    fun recordedFileWithinTheLimitComesBackAsItsUri() {
        val activity = created()
        val file = recording(activity, 1024)

        // A 1024 byte file with ERROR_NONE is under the size limit. Its own Uri comes back and its
        // size is recorded.
        activity.onRecordingFinalized(file, VideoRecordEvent.Finalize.ERROR_NONE)

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val uri = shadowOf(activity).resultIntent.getParcelableExtra(Constants.EXTRA_VIDEO_URI, Uri::class.java)
        assertEquals(Uri.fromFile(file), uri)
        assertEquals(1024L, activity.videoOriginalSize)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backButtonAndSystemBackCancel() {
        val byButton = created()
        byButton.binding.ivBack.performClick()
        val bySystem = created()
        bySystem.onBackPressedDispatcher.onBackPressed()

        // Both ways of leaving must cancel without setting an error message.
        for (activity in listOf(byButton, bySystem)) {
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
            assertNull(errorMessage(activity))
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun failuresFinishWithTheirErrorMessage() {
        // setup runs through resume, so this screen tries to bind a camera Robolectric lacks and
        // finishes with the bind error.
        val unbound = Robolectric.buildActivity(VideoCameraActivity::class.java).setup().get()
        assertEquals(unbound.getString(R.string.error_camera_bind), errorMessage(unbound))

        val failedRecording = created()
        failedRecording.onRecordingFinalized(
            recording(failedRecording, 1024), VideoRecordEvent.Finalize.ERROR_ENCODING_FAILED
        )
        // The message is the Constants prefix followed by the finalize code as a number.
        assertEquals(
            Constants.VIDEO_RECORD_ERROR + VideoRecordEvent.Finalize.ERROR_ENCODING_FAILED,
            errorMessage(failedRecording)
        )

        // Over the size limit the file goes to the transcoder, which cannot read this one.
        val failedProcessing = created()
        failedProcessing.onRecordingFinalized(
            recording(failedProcessing, (Constants.MAX_VIDEO_SIZE_MB + 1) * 1024 * 1024),
            VideoRecordEvent.Finalize.ERROR_NONE
        )
        // Processing fails on another thread, so the main looper is run until the error result
        // appears, for at most ten seconds.
        idleUntil { errorMessage(failedProcessing) == failedProcessing.getString(R.string.error_video_processing) }
        assertEquals(failedProcessing.getString(R.string.error_video_processing), errorMessage(failedProcessing))
        for (activity in listOf(unbound, failedRecording, failedProcessing)) {
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        }
    }

    @Test
    fun helpOverlayHoldsFaceGuidanceUntilClosed() {
        val activity = created()
        val message = activity.binding.tvIndicativeMessage
        // A fresh screen opens with help shown and face detection off.
        assertEquals(View.VISIBLE, activity.binding.helpOverlay.visibility)
        assertFalse(FaceDetectionEnabledProvider(activity)())

        // While help is shown, a status leaves the guidance message hidden.
        FaceStatusHandler(activity)(FaceStatus.TOO_CLOSE)
        assertEquals(View.GONE, message.visibility)

        // Closing help with Next enables guidance, and each status then sets its own message.
        activity.binding.btnNext.performClick()
        assertEquals(View.GONE, activity.binding.helpOverlay.visibility)
        FaceStatusHandler(activity)(FaceStatus.TOO_CLOSE)
        assertEquals(activity.getString(R.string.face_too_close), message.text.toString())
        FaceStatusHandler(activity)(FaceStatus.VALID)
        assertEquals(activity.getString(R.string.face_valid), message.text.toString())

        // The help button's action, invoked directly with an invalid span, reopens the overlay and
        // turns detection off again.
        HelpButtonSpanAction(activity)(Span.getInvalid())
        assertEquals(View.VISIBLE, activity.binding.helpOverlay.visibility)
        assertFalse(FaceDetectionEnabledProvider(activity)())
    }

    @Test
    fun switchCameraFlipsTheLensShownInTheConfigPanel() {
        // Set before create, so the panel is shown and filled when the screen starts.
        Constants.SHOW_CONFIG_PANEL = true
        val activity = created()
        assertTrue(activity.binding.tvConfigPanel.text.startsWith("Camera: FRONT"))

        // Each press flips the global Constants.CAMERA_FACING, and the panel text follows it.
        activity.binding.btnSwitchCamera.performClick()
        assertEquals(CameraFacing.BACK, Constants.CAMERA_FACING)
        assertTrue(activity.binding.tvConfigPanel.text.startsWith("Camera: BACK"))
        activity.binding.btnSwitchCamera.performClick()
        assertEquals(CameraFacing.FRONT, Constants.CAMERA_FACING)
    }
}
