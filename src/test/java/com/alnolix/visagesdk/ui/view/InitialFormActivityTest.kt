/*
 * Drives InitialFormActivity from the launcher intent and checks what Launch does with the form's
 * values. A MockWebServer stands in for the licence server, reached through the base URL stored in
 * the app's preferences. ShadowBuild presents either a phone the device check accepts or a device
 * that looks like an emulator. Listener errors are read from the InitialForm log tag and the
 * long-press report from SecurityTest. Constants flags set by the form are global, so they are
 * restored after each test.
 */
package com.alnolix.visagesdk.ui.view

import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.alnolix.visagesdk.AppTest
import com.alnolix.visagesdk.JaakVisageSDKApp
import com.alnolix.visagesdk.utils.CameraFacing
import com.alnolix.visagesdk.utils.Constants
import com.alnolix.visagesdk.utils.SecurityLevel
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InitialFormActivityTest : AppTest() {

    private val app = ApplicationProvider.getApplicationContext<JaakVisageSDKApp>()
    /**
     * JUnit builds a new instance for each test, so every test gets its own server, and the after
     * step closes it.
     */
    private val server = MockWebServer()

    @After
    fun restoreConfiguration() {
        server.close()
        Constants.CAMERA_FACING = CameraFacing.FRONT
        Constants.SHOW_CONFIG_PANEL = false
        Constants.SHOW_DEBUG_MODE = false
        Constants.SHOW_VIDEO_SIZE_TOAST = false
    }

    /**
     * Matches the whole message exactly, not a prefix.
     */
    private fun logged(tag: String, message: String) = ShadowLog.getLogsForTag(tag).any { it.msg == message }

    /** A phone on the validator's whitelist. */
    private fun whitelistedPhone() {
        ShadowBuild.setManufacturer("samsung")
        ShadowBuild.setModel("SM-G991B")
        ShadowBuild.setHardware("exynos2100")
    }

    private fun launchForm(): InitialFormActivity {
        val launch: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Confirms that the manifest's launcher entry is the form, so the tests open it as the
        // launcher would.
        assertEquals(InitialFormActivity::class.java.name, launch.component!!.className)
        // setup runs create, start and resume, so the form's click listeners are attached before
        // the tests press anything.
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

        // An empty key only shows a toast; no activity starts.
        assertEquals("Please enter license key", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(form).nextStartedActivity)
    }

    @Test
    fun launchAppliesTheFormAndReportsTheLicenceRefusal() {
        whitelistedPhone()
        // The licence server answers the validation request with 403.
        server.enqueue(MockResponse(code = 403))
        server.start()
        // commit stores the URL synchronously, before the form is created.
        app.getSharedPreferences("visage_sdk_prefs", Context.MODE_PRIVATE).edit()
            .putString("api_base_url", server.url("/").toString()).commit()
        // Both start switched off so the test can see Launch switch them on. Afterwards
        // validation, debug mode and the STRICT levels are all set, whatever they were before.
        Constants.ENABLE_SECURITY_VALIDATION = false
        Constants.EMULATOR_SECURITY_LEVEL = SecurityLevel.OFF
        val form = launchForm()
        val binding = form.binding
        // The surrounding spaces are trimmed before the key is stored in VisageSDK.license.
        binding.etLicense.setText("  LICENSE-1234 ")
        // Position 1 of the camera spinner is Back.
        binding.spinnerCameraFacing.setSelection(1)
        binding.cbShowConfigPanel.isChecked = true
        binding.cbShowDebugMode.isChecked = true
        binding.cbShowVideoSize.isChecked = true

        binding.btnLaunchVisageSDK.performClick()

        assertEquals(CameraFacing.BACK, Constants.CAMERA_FACING)
        assertTrue(Constants.SHOW_CONFIG_PANEL && Constants.SHOW_DEBUG_MODE && Constants.SHOW_VIDEO_SIZE_TOAST)
        assertTrue(Constants.ENABLE_SECURITY_VALIDATION && Constants.SECURITY_DEBUG_MODE)
        assertEquals(SecurityLevel.STRICT, Constants.EMULATOR_SECURITY_LEVEL)
        assertEquals(SecurityLevel.STRICT, Constants.VIRTUAL_CAMERA_SECURITY_LEVEL)
        // Launch also logs the security report under the InitialForm tag.
        assertTrue(ShadowLog.getLogsForTag("InitialForm").any { it.msg.contains("REPORTE DE SEGURIDAD") })
        assertEquals("LICENSE-1234", VisageSDK.license)

        val started = shadowOf(form).nextStartedActivity
        assertEquals(ValidationLicenseActivity::class.java.name, started.component!!.className)
        val validation = Robolectric.buildActivity(ValidationLicenseActivity::class.java, started).setup().get()
        // Validation runs off the main thread; the looper is advanced until that screen finishes.
        idleUntil { validation.isFinishing }
        // The result is handed back to the form by hand, which makes the form report the refusal
        // to its listener.
        shadowOf(form).receiveResult(started, shadowOf(validation).resultCode, shadowOf(validation).resultIntent)

        // The 403 is reported as a licence failure carrying the HTTP code, and no further screen
        // opens.
        assertTrue(logged("InitialForm", "Visage SDK Error: License validation failed: HTTP 403"))
        assertNull(shadowOf(form).nextStartedActivity)
    }

    @Test
    fun deviceThatLooksLikeAnEmulatorIsBlockedBeforeAnythingOpens() {
        // Fingerprint, model, hardware and ABI are all set to emulator-like values. With these the
        // check blocks Launch before any screen or network call, even with a non-empty key.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/test-keys")
        ShadowBuild.setModel("sdk_gphone_x86")
        ShadowBuild.setHardware("ranchu")
        ShadowBuild.setSupportedAbis(arrayOf("x86"))
        val form = launchForm()
        form.binding.etLicense.setText("LICENSE-1234")

        form.binding.btnLaunchVisageSDK.performClick()

        assertTrue(logged("InitialForm", "Visage SDK Error: Dispositivo bloqueado por seguridad"))
        assertNull(shadowOf(form).nextStartedActivity)
    }

    @Test
    fun longPressOnLaunchProducesTheSecurityReport() {
        whitelistedPhone()
        val form = launchForm()

        // performLongClick returns true only when a long-click listener consumed the press.
        assertTrue(form.binding.btnLaunchVisageSDK.performLongClick())

        val report = ShadowLog.getLogsForTag("SecurityTest").map { it.msg }
        // The report's heading must begin the message, and for the whitelisted phone its final
        // state must be ALLOWED. Producing the report opens no screen.
        assertTrue(report.any { it.startsWith("=== REPORTE DE SEGURIDAD VISAGE SDK ===") && it.contains("Estado final: ALLOWED") })
        assertTrue(report.contains("Device Secure: true"))
        assertNull(shadowOf(form).nextStartedActivity)
    }
}
