/*
 * Feeds FaceContourDetectionProcessor synthetic frames, each a white bitmap with an optional black
 * patch, and records the statuses and the four events it reports. analyze() runs one frame, idles
 * the main looper so callbacks arrive, checks that the frame was closed and returns the latest
 * status. seconds() advances the main looper clock to drive the countdown. ML Kit is initialised
 * before each test and the processor is stopped after it, while one test calls onSuccess directly
 * with hand-built faces.
 */
package com.alnolix.visagesdk.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Rect
import android.media.Image
import android.os.Looper
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import androidx.test.core.app.ApplicationProvider
import com.alnolix.visagesdk.AppTest
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.face.Face
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FaceContourDetectionProcessorTest : AppTest() {

    /** A camera frame made from a bitmap: plain white, with a black face-sized patch. */
    private class Frame(private val bitmap: Bitmap, private val rotation: Int) : ImageProxy {
        /**
         * Set by close, so tests can assert that the processor releases every frame it analyses.
         */
        var closed = false
        override fun close() { closed = true }
        override fun getCropRect() = Rect(0, 0, bitmap.width, bitmap.height)
        override fun setCropRect(rect: Rect?) {}
        override fun getFormat() = PixelFormat.RGBA_8888
        override fun getHeight() = bitmap.height
        override fun getWidth() = bitmap.width
        /**
         * Only toBitmap supplies pixels; the planes array is empty and getImage returns null.
         */
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = emptyArray()
        override fun getImage(): Image? = null
        override fun toBitmap() = bitmap
        override fun getImageInfo(): ImageInfo = object : ImageInfo {
            override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
            override fun getTimestamp() = 0L
            // The rotation is reported through ImageInfo, and a 90-degree frame is expected to be
            // judged as if upright.
            override fun getRotationDegrees() = rotation
            override fun populateExifData(exifBuilder: ExifData.Builder) {}
        }
    }

    /**
     * A null patch leaves a plain white frame, which is expected to give NO_FACE.
     */
    private fun frame(patch: Rect?, width: Int = 480, height: Int = 640, rotation: Int = 0): Frame {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        if (patch != null) {
            // setPixels writes a patch-sized block of black at patch.left and patch.top, with a
            // row stride of the patch width.
            val pixels = IntArray(patch.width() * patch.height()) { Color.BLACK }
            bitmap.setPixels(pixels, 0, patch.width(), patch.left, patch.top, patch.width(), patch.height())
        }
        return Frame(bitmap, rotation)
    }

    private val statuses = mutableListOf<FaceStatus>()
    private val events = mutableListOf<String>()
    private val overlay = GraphicOverlay(ApplicationProvider.getApplicationContext(), null)
    /**
     * The first lambda collects statuses, and the other four append a label, so the events list
     * records the order in which the processor calls them.
     */
    private val processor = FaceContourDetectionProcessor(
        overlay,
        { statuses += it },
        { events += "countdown" },
        { events += "start" },
        { events += "stop" },
        { events += "finish" },
    )

    private fun analyze(frame: Frame): FaceStatus {
        processor.analyze(frame)
        // Status callbacks reach the main looper, and idle runs them before the status is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(frame.closed)
        return statuses.last()
    }

    /**
     * idleFor advances the paused main looper clock and runs every delayed task that falls due
     * within that span.
     */
    private fun seconds(count: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(count))

    /** On a device ML Kit's init provider in the manifest does this; Robolectric runs no providers. */
    @Before
    fun initMlKit() {
        MlKitContext.initializeIfNeeded(ApplicationProvider.getApplicationContext())
    }

    @After
    fun stopProcessor() = processor.stop()

    // In a 480x640 frame a face is valid between 35% and 60% of each side.
    private val validFace = Rect(140, 170, 340, 470)

    @Test
    fun framesGetTheStatusOfTheirFace() {
        // The valid patch is 200x300, which is 41.7% of 480 and 46.9% of 640, both inside the
        // valid range.
        assertEquals(FaceStatus.VALID, analyze(frame(validFace)))
        // A 300x400 patch is 62.5% of both sides, which is above 60%.
        assertEquals(FaceStatus.TOO_CLOSE, analyze(frame(Rect(90, 120, 390, 520))))
        // A 100x150 patch is 20.8% and 23.4% of the sides, which is below 35%.
        assertEquals(FaceStatus.TOO_FAR, analyze(frame(Rect(190, 245, 290, 395))))
        assertEquals(FaceStatus.NO_FACE, analyze(frame(null)))
        // A frame turned by 90 degrees is judged upright: 640x480 becomes 480x640.
        assertEquals(FaceStatus.VALID, analyze(frame(Rect(170, 140, 470, 340), 640, 480, 90)))
    }

    @Test
    fun turnedOrOffCentreFacesAreNotCentred() {
        val frameRect = Rect(0, 0, 480, 640)
        // Calling onSuccess directly skips detection. The first two faces have the valid box with
        // a nonzero second or third argument, and the third is valid-sized but starts at x -100.
        // All three must come out NOT_CENTERED.
        processor.onSuccess(listOf(Face(validFace, 30f, 0f, null)), overlay, frameRect)
        processor.onSuccess(listOf(Face(validFace, 0f, -20f, null)), overlay, frameRect)
        processor.onSuccess(listOf(Face(Rect(-100, 170, 100, 470), 0f, 0f, null)), overlay, frameRect)
        assertEquals(List(3) { FaceStatus.NOT_CENTERED }, statuses)
    }

    @Test
    fun countdownRecordsFromFourToZeroOnlyWhileTheFaceStaysValid() {
        // Two seconds of a too-close face start nothing.
        analyze(frame(Rect(90, 120, 390, 520)))
        seconds(2)
        assertEquals(emptyList<String>(), events)

        // One second after a valid face, the countdown has begun and recording has started.
        analyze(frame(validFace))
        seconds(1)
        assertEquals(listOf("countdown", "start"), events)

        // Losing the valid size mid-countdown triggers stop, with no finish even after 6 seconds.
        analyze(frame(Rect(190, 245, 290, 395)))
        seconds(6)
        assertEquals(listOf("countdown", "start", "stop"), events)

        events.clear()
        // A new valid face restarts the countdown, and 6 seconds is enough for it to run out and
        // call finish.
        analyze(frame(validFace))
        seconds(6)
        assertEquals(listOf("countdown", "start", "finish"), events)
        // Once the countdown has ended, a lost face no longer stops anything.
        analyze(frame(null))
        // After finish, a frame with no face adds no event.
        assertEquals(listOf("countdown", "start", "finish"), events)
    }
}
