package com.alnolix.visagesdk.utils.security

import android.content.Context
import android.os.Build
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Utilidades para testing de las capas de seguridad.
 * Incluye detección de emuladores, análisis de cámaras virtuales y validación completa.
 */
object SecurityTestUtils {
    
    private const val TAG = "SecurityTestUtils"
    
    /**
     * Test completo de todas las capas de seguridad.
     * Ideal para debugging y análisis de seguridad.
     * 
     * @param context Contexto de la aplicación
     * @return Reporte completo en formato String
     */
    fun runCompleteSecurityTest(context: Context): String {
        Log.i(TAG, "=== INICIANDO TEST COMPLETO DE SEGURIDAD VISAGE ===")
        
        val report = StringBuilder()
        report.appendLine("=== REPORTE DE SEGURIDAD VISAGE SDK ===")
        // SimpleDateFormat uses the default locale and time zone, so the timestamp reflects the
        // device clock settings. A new formatter is built per call, which avoids sharing a
        // non-thread-safe instance.
        report.appendLine("Fecha: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())}")
        report.appendLine()
        
        // Test 1: Análisis de emulador
        report.appendLine("1. DETECCIÓN DE EMULADOR:")
        val emulatorDetector = EmulatorDetector(context)
        val emulatorResult = emulatorDetector.detectEmulator()
        
        report.appendLine("   Estado: ${if (emulatorResult.isEmulator) "EMULADOR DETECTADO" else "DISPOSITIVO REAL"}")
        // Scores are scaled to percent and truncated by toInt(), not rounded: a score of 0.876
        // prints as 87%.
        report.appendLine("   Score de sospecha: ${(emulatorResult.suspicionScore * 100).toInt()}%")
        // The denominator is the total number of checks returned, so an empty check list prints
        // "0/0".
        report.appendLine("   Checks sospechosos: ${emulatorResult.suspiciousCount}/${emulatorResult.checks.size}")
        
        // Every check is listed, but details are printed only for suspicious ones, so passing
        // checks show just "OK".
        emulatorResult.checks.forEach { check ->
            report.appendLine("   - ${check.name}: ${if (check.isSuspicious) "SOSPECHOSO" else "OK"}")
            if (check.isSuspicious) {
                check.indicators.forEach { detail ->
                    report.appendLine("     * $detail")
                }
            }
        }
        report.appendLine()
        
        // Test 2: Análisis de cámara virtual
        report.appendLine("2. DETECCIÓN DE CÁMARA VIRTUAL:")
        val cameraDetector = VirtualCameraDetector(context)
        val cameraResult = cameraDetector.detectVirtualCamera()
        
        report.appendLine("   Estado: ${if (cameraResult.isVirtual) "CÁMARA VIRTUAL DETECTADA" else "CÁMARA REAL"}")
        report.appendLine("   Score de sospecha: ${(cameraResult.suspicionScore * 100).toInt()}%")
        report.appendLine("   Checks sospechosos: ${cameraResult.suspiciousCount}/${cameraResult.checks.size}")
        
        cameraResult.checks.forEach { check ->
            report.appendLine("   - ${check.checkName}: ${if (check.isSuspicious) "SOSPECHOSO" else "OK"}")
            if (check.isSuspicious) {
                check.details.forEach { detail ->
                    report.appendLine("     * $detail")
                }
            }
        }
        report.appendLine()
        
        // Test 3: Validación completa
        report.appendLine("3. VALIDACIÓN COMPLETA DE SEGURIDAD:")
        // The results from sections 1 and 2 are not passed to the validator; it is constructed on
        // its own from the context, so its verdict does not depend on the detectors created above.
        val securityValidator = DeviceSecurityValidator(context)
        val securityResult = securityValidator.validateDeviceSecurity()
        
        report.appendLine("   Estado final: ${securityResult.validationStatus}")
        report.appendLine("   Permitido: ${if (securityResult.isAllowed) "SÍ" else "NO"}")
        report.appendLine("   Score final: ${(securityResult.finalScore * 100).toInt()}%")
        report.appendLine("   Confianza: ${(securityResult.confidence * 100).toInt()}%")
        report.appendLine("   Razón: ${securityResult.reason}")
        report.appendLine()
        
        // Test 4: Información detallada del dispositivo
        report.appendLine("4. INFORMACIÓN EXTENDIDA DEL DISPOSITIVO:")
        val deviceInfoCollector = DeviceInfoCollector(context)
        // The device info is collected only once here and reused for every line of section 4.
        val deviceInfo = deviceInfoCollector.collectDeviceInfo()
        
        report.appendLine("   BUILD:")
        report.appendLine("     Fabricante: ${deviceInfo.buildInfo.manufacturer}")
        report.appendLine("     Modelo: ${deviceInfo.buildInfo.model}")
        report.appendLine("     Dispositivo: ${deviceInfo.buildInfo.device}")
        report.appendLine("     Hardware: ${deviceInfo.buildInfo.hardware}")
        report.appendLine("     Board: ${deviceInfo.buildInfo.board}")
        report.appendLine("     Fingerprint: ${deviceInfo.buildInfo.fingerprint}")
        report.appendLine("     Android: ${deviceInfo.buildInfo.release} (API ${deviceInfo.buildInfo.sdkInt})")
        report.appendLine("     Security Patch: ${deviceInfo.buildInfo.securityPatch}")
        report.appendLine("     ABIs: ${deviceInfo.buildInfo.supportedAbis.joinToString(", ")}")
        
        report.appendLine("   DISPLAY:")
        report.appendLine("     Resolución: ${deviceInfo.displayInfo.widthPixels}x${deviceInfo.displayInfo.heightPixels}")
        report.appendLine("     Densidad: ${deviceInfo.displayInfo.densityDpi} dpi")
        report.appendLine("     Tamaño: ${deviceInfo.displayInfo.screenSize}")
        
        report.appendLine("   MEMORIA:")
        report.appendLine("     Total: ${deviceInfo.memoryInfo.totalMemoryMB} MB")
        report.appendLine("     Usada: ${deviceInfo.memoryInfo.usedMemoryMB} MB")
        report.appendLine("     Disponible: ${deviceInfo.memoryInfo.freeMemoryMB} MB")
        
        report.appendLine("   CPU:")
        report.appendLine("     Procesadores: ${deviceInfo.cpuInfo.processors}")
        report.appendLine("     Arquitectura: ${deviceInfo.cpuInfo.architecture}")
        
        report.appendLine("   ALMACENAMIENTO:")
        report.appendLine("     Interno Total: ${deviceInfo.storageInfo.internalTotalGB} GB")
        report.appendLine("     Interno Disponible: ${deviceInfo.storageInfo.internalAvailableGB} GB")
        
        report.appendLine("   LOCALE:")
        report.appendLine("     Idioma: ${deviceInfo.localeInfo.displayLanguage} (${deviceInfo.localeInfo.language})")
        report.appendLine("     País: ${deviceInfo.localeInfo.displayCountry} (${deviceInfo.localeInfo.country})")
        report.appendLine("     Zona Horaria: ${deviceInfo.localeInfo.timeZoneId}")
        report.appendLine()
        
        // Recomendaciones
        report.appendLine("5. RECOMENDACIONES:")
        // Statuses without a branch here fall through to the empty else and add no recommendation
        // lines, leaving the section header alone in the report.
        when (securityResult.validationStatus) {
            SecurityStatus.ALLOWED -> {
                report.appendLine("   ✅ Dispositivo seguro para detección facial")
                report.appendLine("   ✅ Se puede proceder con todas las funcionalidades")
            }
            SecurityStatus.ALLOWED_TRUSTED_BRAND -> {
                report.appendLine("   ✅ Marca confiable detectada")
                report.appendLine("   ✅ Se puede proceder con confianza")
            }
            SecurityStatus.ALLOWED_WITH_WARNING -> {
                report.appendLine("   ⚠️ Dispositivo permitido pero con advertencias")
                report.appendLine("   ⚠️ Monitorear comportamiento durante uso")
            }
            SecurityStatus.BLOCKED -> {
                report.appendLine("   ❌ Dispositivo bloqueado por seguridad")
                report.appendLine("   ❌ NO recomendado para detección facial")
            }
            SecurityStatus.REQUIRES_FULL_VALIDATION -> {
                report.appendLine("   🔍 Se requiere validación adicional")
            }
            else -> {}
        }
        
        report.appendLine()
        report.appendLine("=== FIN DEL REPORTE ===")
        
        // Only the start and completion are logged; the report text itself is returned to the
        // caller and never written to the log.
        val finalReport = report.toString()
        Log.i(TAG, "Test de seguridad completado")
        
        return finalReport
    }
    
    /**
     * Test rápido basado en la validación completa de seguridad del dispositivo.
     * 
     * @param context Contexto de la aplicación
     * @return true si es seguro, false si hay riesgo detectado
     */
    fun quickSecurityCheck(context: Context): Boolean {
        // A new validator is created on every call, so repeated quick checks do not reuse an
        // earlier result.
        val securityValidator = DeviceSecurityValidator(context)
        val result = securityValidator.validateDeviceSecurity()
        return result.isAllowed
    }
    
    /**
     * Obtiene un resumen ejecutivo de seguridad.
     * 
     * @param context Contexto de la aplicación
     * @return Mapa con información resumida
     */
    fun getSecurityInfo(context: Context): Map<String, Any> {
        // Only the final verdict fields and the two boolean flags are kept; per-check details are
        // dropped from this summary.
        val securityValidator = DeviceSecurityValidator(context)
        val result = securityValidator.validateDeviceSecurity()
        
        val emulatorResult = result.emulatorDetectionResult
        val cameraResult = result.virtualCameraDetectionResult
        
        // Null emulator or camera results are reported as false, so a missing sub-result cannot be
        // told apart from a clean one through this map.
        return mapOf(
            "isAllowed" to result.isAllowed,
            "status" to result.validationStatus.name,
            "finalScore" to result.finalScore,
            "confidence" to result.confidence,
            "reason" to result.reason,
            "isEmulator" to (emulatorResult?.isEmulator ?: false),
            "isVirtualCamera" to (cameraResult?.isVirtual ?: false)
        )
    }
    
    /**
     * Obtiene información extendida del dispositivo.
     * Incluye datos detallados sobre build, display, memoria, CPU, etc.
     * 
     * @param context Contexto de la aplicación
     * @return DeviceInfo con información completa del dispositivo
     */
    fun getExtendedDeviceInfo(context: Context): DeviceInfo {
        val deviceInfoCollector = DeviceInfoCollector(context)
        return deviceInfoCollector.collectDeviceInfo()
    }
    
    /**
     * Genera un reporte detallado del dispositivo en formato texto.
     * 
     * @param context Contexto de la aplicación
     * @return Reporte formateado del dispositivo
     */
    fun generateDeviceInfoReport(context: Context): String {
        val deviceInfoCollector = DeviceInfoCollector(context)
        // This report comes from the collector itself and is separate from the device section of
        // the complete security report, so the two texts can differ in format.
        return deviceInfoCollector.generateReport()
    }
    
    /**
     * Test específico para detección de cámara virtual.
     * 
     * @param context Contexto de la aplicación
     * @return Resultado de detección de cámara virtual
     */
    fun testVirtualCameraDetection(context: Context): VirtualCameraDetectionResult {
        val detector = VirtualCameraDetector(context)
        return detector.detectVirtualCamera()
    }
    
    /**
     * Test específico para detección de emulador.
     * 
     * @param context Contexto de la aplicación
     * @return Resultado de detección de emulador
     */
    fun testEmulatorDetection(context: Context): EmulatorDetectionResult {
        val detector = EmulatorDetector(context)
        return detector.detectEmulator()
    }
    
    /**
     * Genera una huella simple del dispositivo a partir de fabricante, modelo y hardware.
     * 
     * @return Hash hexadecimal de la información del dispositivo
     */
    fun generateDeviceFingerprint(): String {
        // The underscores keep the three Build fields apart in the hashed text. Changing the
        // separator or the field order changes every fingerprint already produced.
        val deviceInfo = "${Build.MANUFACTURER}_${Build.MODEL}_${Build.HARDWARE}"
        // Kotlin's String.hashCode() is a 32-bit Int, so toString(16) yields at most eight hex
        // digits, and a negative hash keeps its minus sign, for example "-1a2b3c". The result is
        // stable only while manufacturer, model and hardware stay the same, and different devices
        // can collide.
        return deviceInfo.hashCode().toString(16)
    }
}
