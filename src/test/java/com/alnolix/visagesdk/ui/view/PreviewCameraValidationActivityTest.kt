/*
 * Drives PreviewCameraValidationActivity under Robolectric with launch intents built by preview(),
 * which always sets process type 2 and then lets each test add a URI or an error message. The
 * tests click the continue and retry views and read the result through the activity's shadow. They
 * also check that a back press leaves the activity open, and that the error layout appears when no
 * URI is given.
 */
package com.alnolix.visagesdk.ui.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.alnolix.visagesdk.AppTest
import com.alnolix.visagesdk.R
import com.alnolix.visagesdk.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreviewCameraValidationActivityTest : AppTest() {

    private val uri = Uri.parse("file:///data/video.mp4")

    /**
     * setup() takes the activity through create, start and resume, so its views are inflated
     * before the tests look them up. The extras lambda runs after the process type is set, so it
     * can add extras or overwrite that one.
     */
    private fun preview(extras: Intent.() -> Unit): PreviewCameraValidationActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), PreviewCameraValidationActivity::class.java)
            .putExtra(Constants.EXTRA_TYPE_PROCESS, 2)
            .apply(extras)
        return Robolectric.buildActivity(PreviewCameraValidationActivity::class.java, intent).setup().get()
    }

    @Test
    fun continueReturnsTheUriAndTryAgainAsksForAnotherCapture() {
        // With a URI present the video view is shown, and continuing returns that URI with
        // RESULT_OK.
        val accepted = preview { putExtra(Constants.EXTRA_RESOURCE_URI, uri) }
        assertEquals(View.VISIBLE, accepted.findViewById<View>(R.id.vvContent).visibility)
        accepted.findViewById<View>(R.id.tvContinue).performClick()
        val result = shadowOf(accepted).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).resultCode)
        assertEquals(uri, result.getParcelableExtra(Constants.EXTRA_RESOURCE_URI, Uri::class.java))
        // The process type of 2 given at launch comes back unchanged beside the URI.
        assertEquals(2, result.getIntExtra(Constants.EXTRA_TYPE_PROCESS, 0))

        // A second activity is needed because the first has already set its result. The retry
        // result carries EXTRA_AGAIN equal to the process type, 2, and the activity finishes.
        val retried = preview { putExtra(Constants.EXTRA_RESOURCE_URI, uri) }
        retried.findViewById<View>(R.id.tvBtnAgain).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(retried).resultCode)
        assertEquals(2, shadowOf(retried).resultIntent.getIntExtra(Constants.EXTRA_AGAIN, 0))
        assertTrue(retried.isFinishing)
    }

    @Test
    fun backIsIgnored() {
        val activity = preview { putExtra(Constants.EXTRA_RESOURCE_URI, uri) }
        // Going through the dispatcher reaches any registered back callback; the activity still
        // not finishing shows the press was swallowed.
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun missingUriShowsTheErrorScreen() {
        // Only an error message is given, with no EXTRA_RESOURCE_URI, which switches the screen to
        // the error title, the given text and a warning icon, with the video view gone.
        val activity = preview { putExtra(Constants.EXTRA_ERROR_MESSAGE, "No video was recorded") }
        assertEquals(activity.getString(R.string.error_title), activity.findViewById<TextView>(R.id.tvConsgratulation).text.toString())
        assertEquals("No video was recorded", activity.findViewById<TextView>(R.id.tvDescription).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.vvContent).visibility)
        val icon = activity.findViewById<ImageView>(R.id.ivContent).drawable
        // createdFromResId tells which drawable resource the icon was loaded from.
        assertEquals(R.drawable.warning_error, shadowOf(icon).createdFromResId)
    }
}
