/*
 * Checks the three Utils conversions from a URI to Base64 against the Base64.DEFAULT encoding of a
 * fixed 5000-byte array. Inputs are file URIs and content URIs backed by streams registered with
 * Robolectric's content resolver. The tests also check that streams and file descriptors are
 * closed, and that a missing file gives null from each conversion.
 */
package com.alnolix.visagesdk.utils

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.alnolix.visagesdk.AppTest
import java.io.ByteArrayInputStream
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UtilsTest : AppTest() {

    private val app = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The value (it * 7).toByte() wraps, giving a repeating pattern rather than all-equal bytes.
     */
    private val bytes = ByteArray(5000) { (it * 7).toByte() }
    private val base64 = Base64.encodeToString(bytes, Base64.DEFAULT)

    @Test
    fun filesAndContentBecomeBase64() {
        val file = File(app.filesDir, "video.mp4").apply { writeBytes(bytes) }
        val fileUri = Uri.fromFile(file)
        val contentUri = Uri.parse("content://com.alnolix.visagesdk.provider/video/1")
        val resolver = app.contentResolver
        // The shadow resolver returns this stream for contentUri. A stream can be read only once,
        // so only one conversion here uses contentUri.
        shadowOf(resolver).registerInputStream(contentUri, bytes.inputStream())

        assertEquals(base64, Utils.uriToBase64(resolver, contentUri))
        assertEquals(base64, Utils.uriToBase64(resolver, fileUri))
        assertEquals(base64, Utils.videoFileUriToBase64(resolver, fileUri))
        // videoCameraUriToBase64 takes no resolver and is given only a file URI.
        assertEquals(base64, Utils.videoCameraUriToBase64(fileUri))
    }

    @Test
    fun videoConversionsCloseWhatTheyOpen() {
        val file = File(app.filesDir, "video.mp4").apply { writeBytes(bytes) }
        val contentUri = Uri.parse("content://com.alnolix.visagesdk.provider/video/2")
        var closed = false
        // The override records that the conversion closed the stream it was handed.
        shadowOf(app.contentResolver).registerInputStream(contentUri, object : ByteArrayInputStream(bytes) {
            override fun close() { closed = true }
        })
        assertEquals(base64, Utils.videoFileUriToBase64(app.contentResolver, contentUri))
        assertTrue(closed)

        assertEquals(base64, Utils.videoCameraUriToBase64(Uri.fromFile(file)))
        // Lists this process's open descriptors under /proc/self/fd, which works on Linux, and
        // keeps those whose link target is the video file. runCatching skips entries that cannot
        // be read. An empty list means the conversion left no descriptor open on the file.
        val open = File("/proc/self/fd").listFiles()!!.filter {
            runCatching { Files.readSymbolicLink(it.toPath()) == file.canonicalFile.toPath() }.getOrDefault(false)
        }
        assertEquals(emptyList<File>(), open)
    }

    @Test
    fun unreadableFilesGiveNull() {
        // The file is never created, so every conversion fails to read it.
        val missing = Uri.fromFile(File(app.filesDir, "missing.mp4"))
        assertNull(Utils.uriToBase64(app.contentResolver, missing))
        assertNull(Utils.videoFileUriToBase64(app.contentResolver, missing))
        assertNull(Utils.videoCameraUriToBase64(missing))
    }
}
