package com.alnolix.visagesdk.ui.view

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.alnolix.visagesdk.AppTest
import com.alnolix.visagesdk.JaakVisageSDKApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InitialFormActivityTest : AppTest() {

    private val app = ApplicationProvider.getApplicationContext<JaakVisageSDKApp>()

    private fun launchForm(): InitialFormActivity {
        val launch: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(InitialFormActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(InitialFormActivity::class.java, launch).setup().get()
    }

    @Test
    fun startShowsTheFormAndEmptyLicenseStartsNothing() {
        assertNotNull(app.openTelemetrySdk.sdkTracerProvider)
        val form = launchForm()
        val binding = form.binding

        assertEquals("", binding.etLicense.text.toString())
        val cameras = binding.spinnerCameraFacing.adapter
        assertEquals(listOf("Front", "Back"), (0 until cameras.count).map { cameras.getItem(it) })
        assertEquals(0, binding.spinnerCameraFacing.selectedItemPosition)
        assertFalse(binding.cbShowConfigPanel.isChecked)
        assertFalse(binding.cbShowDebugMode.isChecked)
        assertFalse(binding.cbShowVideoSize.isChecked)

        binding.btnLaunchVisageSDK.performClick()

        assertEquals("Please enter license key", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(form).nextStartedActivity)
    }
}
