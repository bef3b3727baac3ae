/*
 * Exercises the device security checks by setting Build fields through ShadowBuild. phone() makes
 * a samsung device with a chosen model and hardware. emulator() sets a generic x86 fingerprint, an
 * sdk_gphone model, ranchu hardware and an x86 ABI. emulator() leaves the manufacturer alone, so
 * after phone() it stays samsung. Tests read the Spanish text report, the validator's status,
 * score and detector results, and the agreement of the quick check and summary map with the
 * validator. They also cover single detector checks, the memory threshold, and the fingerprint and
 * info report.
 */
package com.alnolix.visagesdk.utils.security

import android.app.ActivityManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.alnolix.visagesdk.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class SecurityTest : AppTest() {

    private val app = ApplicationProvider.getApplicationContext<Context>()

    private fun phone(model: String = "SM-G991B", hardware: String = "exynos2100") {
        // Only these three fields are set; other Build fields keep whatever value they already
        // had.
        ShadowBuild.setManufacturer("samsung")
        ShadowBuild.setModel(model)
        ShadowBuild.setHardware(hardware)
    }

    private fun emulator() {
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/test-keys")
        ShadowBuild.setModel("sdk_gphone_x86")
        ShadowBuild.setHardware("ranchu")
        ShadowBuild.setSupportedAbis(arrayOf("x86"))
    }

    @Test
    fun completeReportHasItsSectionsAndTheRecommendationForItsStatus() {
        phone()
        // The default SM-G991B with exynos2100 is expected to pass with the ALLOWED status.
        val allowed = SecurityTestUtils.runCompleteSecurityTest(app)
        for (section in listOf("1. DETECCIÓN DE EMULADOR:", "2. DETECCIÓN DE CÁMARA VIRTUAL:",
            "3. VALIDACIÓN COMPLETA DE SEGURIDAD:", "4. INFORMACIÓN EXTENDIDA DEL DISPOSITIVO:", "5. RECOMENDACIONES:")) {
            assertTrue(section, allowed.contains(section))
        }
        // The trailing newline keeps a longer status such as ALLOWED_TRUSTED_BRAND from also
        // matching.
        assertTrue(allowed.contains("Estado final: ALLOWED\n"))
        assertTrue(allowed.contains("✅ Dispositivo seguro para detección facial"))
        assertTrue(allowed.contains("Modelo: SM-G991B"))

        // The same test then switches to emulator fields, and the new report must say BLOCKED.
        emulator()
        val blocked = SecurityTestUtils.runCompleteSecurityTest(app)
        assertTrue(blocked.contains("Estado: EMULADOR DETECTADO"))
        assertTrue(blocked.contains("Estado final: BLOCKED"))
        assertTrue(blocked.contains("❌ Dispositivo bloqueado por seguridad"))
    }

    @Test
    fun validatorBranches() {
        phone()
        // This model and hardware give ALLOWED with a score of 1.0, and both detector results stay
        // null.
        val whitelisted = DeviceSecurityValidator(app).validateDeviceSecurity()
        assertEquals(SecurityStatus.ALLOWED, whitelisted.validationStatus)
        assertEquals(1.0f, whitelisted.finalScore)
        assertNull(whitelisted.emulatorDetectionResult)
        assertNull(whitelisted.virtualCameraDetectionResult)

        // A trusted brand off the whitelist needs Play Services, which this device lacks.
        phone(model = "SM-X000", hardware = "qcom")
        // An unlisted samsung model must not reach ALLOWED_TRUSTED_BRAND here, and both detectors
        // must have produced results.
        val trustedBrand = DeviceSecurityValidator(app).validateDeviceSecurity()
        assertNotEquals(SecurityStatus.ALLOWED_TRUSTED_BRAND, trustedBrand.validationStatus)
        assertNotNull(trustedBrand.emulatorDetectionResult)
        assertNotNull(trustedBrand.virtualCameraDetectionResult)

        emulator()
        val blocked = DeviceSecurityValidator(app).validateDeviceSecurity()
        assertEquals(SecurityStatus.BLOCKED, blocked.validationStatus)
        assertFalse(blocked.isAllowed)
        assertTrue(blocked.emulatorDetectionResult!!.isEmulator)
    }

    @Test
    fun quickCheckAndSummaryAgreeWithTheValidator() {
        // Each lambda sets one device, and the validator, quick check and summary map are then
        // compared for it.
        for (device in listOf({ phone() }, { emulator() })) {
            device()
            val verdict = DeviceSecurityValidator(app).validateDeviceSecurity()
            assertEquals(verdict.isAllowed, SecurityTestUtils.quickSecurityCheck(app))
            val summary = SecurityTestUtils.getSecurityInfo(app)
            assertEquals(verdict.isAllowed, summary["isAllowed"])
            assertEquals(verdict.validationStatus.name, summary["status"])
            // A null emulator result counts as false, as with the whitelisted phone, whose
            // detector results are null.
            assertEquals(verdict.emulatorDetectionResult?.isEmulator ?: false, summary["isEmulator"])
        }
    }

    @Test
    fun detectorsFlagAnEmulatorBuildAndMissingCameras() {
        emulator()
        val emulator = SecurityTestUtils.testEmulatorDetection(app)
        assertTrue(emulator.isEmulator)
        val build = emulator.checks.first { it.name == "Build Properties" }
        // The Build Properties check must be suspicious and name the emulator model in an
        // indicator.
        assertTrue(build.isSuspicious && build.indicators.any { it.contains("sdk_gphone_x86") })
        // suspiciousCount must equal the number of checks marked suspicious.
        assertEquals(emulator.checks.count { it.isSuspicious }, emulator.suspiciousCount)

        val camera = SecurityTestUtils.testVirtualCameraDetection(app)
        // Nothing in this test adds a camera, so the physical camera check is flagged with the
        // no-cameras text.
        val physical = camera.checks.first { it.checkName == "Physical Camera Availability" }
        assertTrue(physical.isSuspicious && physical.details.contains("No hay cámaras disponibles"))
    }

    @Test
    fun lowMemoryIsJudgedOnTheDeviceRamNotTheHeap() {
        phone()
        // Sets totalMem on the shadow ActivityManager and reports whether the performance check
        // added the low-memory indicator.
        fun lowMemoryFlagged(deviceRam: Long): Boolean {
            shadowOf(app.getSystemService(ActivityManager::class.java))
                .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = deviceRam })
            return SecurityTestUtils.testEmulatorDetection(app).checks.first { it.name == "Performance Indicators" }
                .indicators.any { it.startsWith("Memoria total muy baja") }
        }
        // 4L shl 30 is 4 GiB, which is not flagged, while 256L shl 20 is 256 MiB, which is. The
        // heap is the same in both calls, so only the device RAM differs.
        assertFalse(lowMemoryFlagged(4L shl 30))
        assertTrue(lowMemoryFlagged(256L shl 20))
    }

    @Test
    fun deviceFingerprintAndReportFollowTheDevice() {
        phone()
        val fingerprint = SecurityTestUtils.generateDeviceFingerprint()
        // The same Build fields give the same fingerprint, and changing only the model changes it.
        assertEquals(fingerprint, SecurityTestUtils.generateDeviceFingerprint())
        phone(model = "SM-G996B")
        assertNotEquals(fingerprint, SecurityTestUtils.generateDeviceFingerprint())

        // The report's resolution line must match the resources' display metrics.
        val metrics = app.resources.displayMetrics
        val report = SecurityTestUtils.generateDeviceInfoReport(app)
        assertTrue(report.contains("Manufacturer: samsung\n"))
        // The report reflects the model from the latest phone() call.
        assertTrue(report.contains("Model: SM-G996B\n"))
        assertTrue(report.contains("Resolution: ${metrics.widthPixels}x${metrics.heightPixels}\n"))
        assertEquals("SM-G996B", SecurityTestUtils.getExtendedDeviceInfo(app).buildInfo.model)
    }
}
