/*
 * Decides whether the current device may use the SDK, first through a quick allowlist shortcut and
 * otherwise through a weighted score built from an emulator detector and a virtual-camera
 * detector. validateDeviceSecurity is the only public entry: inside a telemetry span it calls
 * checkDeviceWhitelist, returns that result at once when it allows the device, and otherwise runs
 * both detectors and hands their outputs to calculateFinalSecurityScore. The private helpers read
 * Build fields, system services, Google Play Services availability and the developer-options
 * setting, and keep no state between calls, so each validation re-evaluates the device from
 * scratch. Each step writes span attributes and log lines describing how the verdict was reached.
 */
package com.alnolix.visagesdk.utils.security

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.alnolix.visagesdk.utils.TelemetryHelper
import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.SpanKind

/**
 * Validador principal de seguridad de dispositivos para Visage SDK
 * 
 * Coordina la detección de emuladores y cámaras virtuales,
 * aplica lógica de whitelist y genera score final de seguridad.
 */
class DeviceSecurityValidator(private val context: Context) {

    companion object {
        private const val TAG = "DeviceSecurityValidator"
        
        // Umbrales de seguridad
        private const val EMULATOR_THRESHOLD = 0.6f
        private const val VIRTUAL_CAMERA_THRESHOLD = 0.5f
        /**
         * COMBINED_THRESHOLD separates ALLOWED from ALLOWED_WITH_WARNING in
         * calculateFinalSecurityScore; the 0.5 lower bound and the confidence bands there are
         * literals, so changing them means editing that method rather than this block.
         */
        private const val COMBINED_THRESHOLD = 0.8f      // Score mínimo para permitir
    }

    /**
     * Both detectors are built once with the same context and reused on every
     * validateDeviceSecurity call; they are only consulted when the allowlist step does not
     * already allow the device.
     */
    private val emulatorDetector = EmulatorDetector(context)
    private val virtualCameraDetector = VirtualCameraDetector(context)

    /**
     * Valida la seguridad del dispositivo completa
     * @return SecurityValidationResult con resultado detallado
     */
    fun validateDeviceSecurity(): SecurityValidationResult {
        // The block's value, either the allowlist result returned through return@trace or
        // finalResult at its end, is what the block yields to trace, so the span wraps the whole
        // decision including both detector runs.
        return TelemetryHelper.trace(
            "device_security.validate",
            SpanKind.INTERNAL
        ) { span: Span ->
            val validationStartTime = System.currentTimeMillis()
            
            // Agregar información del dispositivo a la telemetría
            span.setAttribute("device.manufacturer", Build.MANUFACTURER)
            // Device identity is recorded before any decision so that even an early allowlist
            // return leaves the span tagged with the hardware it judged.
            span.setAttribute("device.model", Build.MODEL)
            span.setAttribute("device.android_version", Build.VERSION.RELEASE)
            span.setAttribute("device.api_level", Build.VERSION.SDK_INT.toLong())
            
            span.addEvent("device_security.validation_started")
            
            Log.i(TAG, "=== INICIANDO VALIDACIÓN DE SEGURIDAD VISAGE SDK ===")
            Log.d(TAG, "Dispositivo: ${Build.MANUFACTURER} ${Build.MODEL}")
            Log.d(TAG, "Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")

        // PASO 1: Verificar whitelist primero
        span.addEvent("device_security.checking_whitelist")
        // checkDeviceWhitelist returns a full SecurityValidationResult either way; only isAllowed
        // is checked here, so a not-allowed result (REQUIRES_FULL_VALIDATION carrying the brand
        // score) is dropped and never reaches the caller.
        val whitelistResult = checkDeviceWhitelist()
        if (whitelistResult.isAllowed) {
            span.setAttribute("whitelist.matched", true)
            span.setAttribute("whitelist.reason", whitelistResult.reason)
            span.setAttribute("validation.result", "allowed_whitelist")
            span.setAttribute("validation.final_score", whitelistResult.finalScore.toDouble())
            span.addEvent("device_security.allowed_by_whitelist")
            
            Log.i(TAG, "Dispositivo en whitelist - PERMITIDO: ${whitelistResult.reason}")
            
            // Duration is recorded separately on each exit path because the early return skips the
            // timing at the end of the block.
            val validationDuration = System.currentTimeMillis() - validationStartTime
            span.setAttribute("validation.duration_ms", validationDuration)
            
            return@trace whitelistResult
        }
        
        span.setAttribute("whitelist.matched", false)
        span.addEvent("device_security.whitelist_not_matched")

        // PASO 2: Si no está en whitelist, realizar detección completa
        span.addEvent("device_security.detecting_emulator")
        // Detectors run in sequence, emulator first; both run whenever the allowlist step fails,
        // even when the emulator result alone will decide a block.
        val emulatorResult = emulatorDetector.detectEmulator()
        
        span.setAttribute("emulator.detected", emulatorResult.isEmulator)
        span.setAttribute("emulator.suspicion_score", emulatorResult.suspicionScore.toDouble())
        span.setAttribute("emulator.suspicious_count", emulatorResult.suspiciousCount.toLong())
        
        span.addEvent("device_security.detecting_virtual_camera")
        val cameraResult = virtualCameraDetector.detectVirtualCamera()
        
        span.setAttribute("virtual_camera.detected", cameraResult.isVirtual)
        span.setAttribute("virtual_camera.suspicion_score", cameraResult.suspicionScore.toDouble())
        span.setAttribute("virtual_camera.suspicious_count", cameraResult.suspiciousCount.toLong())
        
        span.addEvent("device_security.calculating_final_score")
        // This result carries both detector outputs, unlike allowlist results whose detector
        // fields are null, so callers cannot assume those fields are present.
        val finalResult = calculateFinalSecurityScore(emulatorResult, cameraResult)
        
        span.setAttribute("validation.final_score", finalResult.finalScore.toDouble())
        span.setAttribute("validation.confidence", finalResult.confidence.toDouble())
        span.setAttribute("validation.status", finalResult.validationStatus.name)
        span.setAttribute("validation.is_allowed", finalResult.isAllowed)
        span.setAttribute("validation.reason", finalResult.reason)
        
        val validationDuration = System.currentTimeMillis() - validationStartTime
        span.setAttribute("validation.duration_ms", validationDuration)
        
        // isAllowed is also true for ALLOWED_WITH_WARNING, so the allowed event covers warned
        // devices too.
        if (finalResult.isAllowed) {
            span.addEvent("device_security.validation_allowed")
        } else {
            span.addEvent("device_security.validation_blocked")
        }
        
        Log.i(TAG, "=== RESULTADO FINAL DE VALIDACIÓN VISAGE ===")
        Log.i(TAG, "Estado: ${finalResult.validationStatus}")
        Log.i(TAG, "Score final: ${finalResult.finalScore}")
        Log.i(TAG, "Confianza: ${(finalResult.confidence * 100).toInt()}%")
        Log.i(TAG, "=== FIN VALIDACIÓN DE SEGURIDAD VISAGE ===")

            finalResult
        }
    }

    /**
     * Verifica si el dispositivo está en la whitelist de dispositivos conocidos
     */
    private fun checkDeviceWhitelist(): SecurityValidationResult {
        // Three ways out: an exact signature match allows with score and confidence 1.0; a brand
        // scoring at least 0.9 on a device that isKnownEmulator rejects and that has Google Play
        // Services allows with that brand score; everything else returns a not-allowed placeholder
        // that sends the caller on to full detection.
        Log.d(TAG, "Verificando whitelist de dispositivos...")
        
        // Firma del dispositivo: fabricante_modelo_hardware en minúsculas
        val deviceSignature = buildString {
            // Example: manufacturer Samsung, model SM-G991B, hardware exynos2100 are lowercased
            // and joined into samsung_sm-g991b_exynos2100, which is in the set; lookup is exact,
            // so any difference in any of the three fields, including spaces in the model,
            // prevents a match.
            append(Build.MANUFACTURER.lowercase())
            append("_")
            append(Build.MODEL.lowercase())
            append("_")
            append(Build.HARDWARE.lowercase())
        }
        
        // Whitelist de dispositivos conocidos como seguros
        val knownRealDevices = setOf(
            // Samsung Galaxy S series
            "samsung_sm-g991b_exynos2100",
            "samsung_sm-g996b_exynos2100", 
            "samsung_sm-g998b_exynos2100",
            "samsung_sm-a525f_exynos1280",
            // Google Pixel series
            "google_pixel 6_slider",
            "google_pixel 6 pro_slider",
            "google_pixel 7_slider",
            "google_pixel 7 pro_slider",
            "google_pixel 8_shiba",
            // Xiaomi series
            "xiaomi_m2102j20sg_qcom",
            "xiaomi_2201116sg_qcom",
            "xiaomi_22041219g_qcom",
            // OnePlus series
            "oneplus_le2123_qcom",
            "oneplus_le2125_qcom",
            // Huawei series
            "huawei_els-nx9_kirin990",
            "huawei_ana-nx9_kirin990"
        )
        
        // This exact-match check runs before isKnownEmulator, so a device whose signature is
        // listed is allowed without any emulator test.
        if (deviceSignature in knownRealDevices) {
            return SecurityValidationResult(
                isAllowed = true,
                validationStatus = SecurityStatus.ALLOWED,
                finalScore = 1.0f,
                confidence = 1.0f,
                reason = "Dispositivo en whitelist de dispositivos conocidos",
                emulatorDetectionResult = null,
                virtualCameraDetectionResult = null
            )
        }
        
        // Verificar por fabricantes confiables
        val trustedBrands = mapOf(
            "samsung" to 0.9f,
            "google" to 0.95f,
            "apple" to 0.95f,
            "xiaomi" to 0.8f,
            "oneplus" to 0.85f,
            "sony" to 0.9f,
            "lg" to 0.8f,
            "motorola" to 0.8f,
            "huawei" to 0.75f,
            "oppo" to 0.7f,
            "vivo" to 0.7f,
            "realme" to 0.7f
        )
        
        val manufacturer = Build.MANUFACTURER.lowercase()
        // Manufacturers missing from the map, compared after lowercasing, get 0.5, which never
        // reaches the 0.9 bar; xiaomi at 0.8 also falls through, while samsung, google or sony
        // qualify.
        val brandScore = trustedBrands[manufacturer] ?: 0.5f
        
        // Verificar si es un emulador conocido
        val isAndroidStudioEmulator = isKnownEmulator()
        // When the known-emulator check hits, no return happens here, so control drops to the
        // not-allowed result and the caller proceeds to full detection.
        if (isAndroidStudioEmulator) {
            // Es un emulador conocido, NO permitir whitelist
            Log.d(TAG, "Emulador detectado - procediendo con validación completa sin whitelist")
        } else if (brandScore >= 0.9f && hasGooglePlayServices()) {
            // Solo permitir whitelist para marcas muy confiables SIN indicadores de emulador
            return SecurityValidationResult(
                isAllowed = true,
                validationStatus = SecurityStatus.ALLOWED_TRUSTED_BRAND,
                finalScore = brandScore,
                confidence = brandScore,
                reason = "Marca confiable con Google Play Services",
                emulatorDetectionResult = null,
                virtualCameraDetectionResult = null
            )
        }
        
        Log.d(TAG, "Dispositivo no está en whitelist (Brand score: $brandScore)")
        // finalScore here is just the brand score and confidence a fixed 0.5; the caller reads
        // neither when isAllowed is false.
        return SecurityValidationResult(
            isAllowed = false,
            validationStatus = SecurityStatus.REQUIRES_FULL_VALIDATION,
            finalScore = brandScore,
            confidence = 0.5f,
            reason = "Requiere validación completa",
            emulatorDetectionResult = null,
            virtualCameraDetectionResult = null
        )
    }

    /**
     * Calcula el score final de seguridad combinando resultados de emulador y cámara virtual
     * 
     * Lógica:
     * - Score base = (1 - suspicionScoreEmulator) * 0.6 + (1 - suspicionScoreCamera) * 0.4
     * - Si emulador detectado → bloquear
     * - Si cámara virtual detectada → bloquear  
     * - Permitir si score ≥ COMBINED_THRESHOLD, permitir con advertencia si score ≥ 0.5
     */
    private fun calculateFinalSecurityScore(
        emulatorResult: EmulatorDetectionResult,
        cameraResult: VirtualCameraDetectionResult
    ): SecurityValidationResult {
        // The combined score weights the emulator side 0.6 and the camera side 0.4, adds bonuses
        // only when neither detector fired, applies penalties, clamps to 0..1, and then picks a
        // status in which either detection blocks outright regardless of score.
        Log.d(TAG, "Calculando score final de seguridad...")
        
        // Pesos para cada tipo de detección
        val emulatorWeight = 0.6f
        val cameraWeight = 0.4f
        
        // Convertir scores de sospecha a scores de seguridad (invertidos)
        val emulatorSecurityScore = 1.0f - emulatorResult.suspicionScore
        val cameraSecurityScore = 1.0f - cameraResult.suspicionScore
        
        // Score combinado ponderado
        val combinedScore = (emulatorSecurityScore * emulatorWeight) + (cameraSecurityScore * cameraWeight)
        // combinedScore stays unchanged for logging while finalScore accumulates bonuses and
        // penalties. Example: emulator suspicion 0.2 and camera suspicion 0.1 give 0.8*0.6 +
        // 0.9*0.4 = 0.48 + 0.36 = 0.84; with Play Services and real-device indicators it becomes
        // 0.99, with developer options on 0.94, so ALLOWED with confidence 0.95.
        var finalScore = combinedScore
        
        // Aplicar lógica de rechazo explícito
        val isEmulatorDetected = emulatorResult.isEmulator
        val isVirtualCameraDetected = cameraResult.isVirtual
        
        // Bonus por indicadores de dispositivo real
        if (!isEmulatorDetected && !isVirtualCameraDetected) {
            // Dispositivo parece real, aplicar bonus
            if (hasGooglePlayServices()) {
                // Bonuses can push the score above 1 before clamping; both suspicions at 0 give
                // 1.0 + 0.1 + 0.05 = 1.15, clamped to 1.0.
                finalScore += 0.1f
                Log.d(TAG, "Bonus +0.1 por Google Play Services")
            }
            
            if (hasRealDeviceIndicators()) {
                finalScore += 0.05f
                Log.d(TAG, "Bonus +0.05 por indicadores de dispositivo real")
            }
        } else {
            // No aplicar bonuses si hay emulador o cámara virtual detectados
            Log.d(TAG, "No se aplican bonuses - emulador o cámara virtual detectados")
        }
        
        // Penalizaciones
        if (isDeveloperOptionsEnabled()) {
            // The developer-options penalty applies whatever the detectors said, so on a clean
            // device it can move a score across a band edge, e.g. 0.82 to 0.77 turns ALLOWED into
            // ALLOWED_WITH_WARNING.
            finalScore -= 0.05f
            Log.d(TAG, "Penalty -0.05 por opciones de desarrollador habilitadas")
        }
        
        // Example of a double detection: suspicion 0.9 on both sides gives 0.06 + 0.04 = 0.10,
        // minus 0.2 is -0.10, which the clamp turns into 0; the status is BLOCKED anyway through
        // the detection branches below.
        if (isEmulatorDetected && isVirtualCameraDetected) {
            // Penalty adicional por detección doble
            finalScore -= 0.2f
            Log.d(TAG, "Penalty -0.2 por emulador + cámara virtual detectados")
        }
        
        // Clamping keeps finalScore in 0..1 for the bands below and for the reported score,
        // whatever range the detectors' suspicion scores use.
        finalScore = finalScore.coerceIn(0f, 1f)
        
        // Determinar estado
        val validationStatus = when {
            // Branch order matters: both detection flags are tested before any score band, so a
            // detected emulator or virtual camera is BLOCKED even with a score of 1.0.
            isEmulatorDetected -> {
                // Si emulador detectado → bloquear
                Log.d(TAG, "🚫 BLOQUEADO - Emulador detectado")
                SecurityStatus.BLOCKED
            }
            isVirtualCameraDetected -> {
                // Si cámara virtual detectada → bloquear
                Log.d(TAG, "🚫 BLOQUEADO - Cámara virtual detectada")
                SecurityStatus.BLOCKED
            }
            finalScore >= COMBINED_THRESHOLD -> {
                // Permitir si score ≥ umbral combinado (0.8)
                Log.d(TAG, "✅ PERMITIDO - Score suficiente: $finalScore >= $COMBINED_THRESHOLD")
                SecurityStatus.ALLOWED
            }
            // Scores from 0.5 up to just below COMBINED_THRESHOLD still yield an allowed result,
            // since isAllowed excludes only BLOCKED.
            finalScore >= 0.5f -> {
                // Permitir con advertencia (score entre 0.5 y 0.8)
                Log.d(TAG, "⚠️ PERMITIDO CON ADVERTENCIA - Score: $finalScore")
                SecurityStatus.ALLOWED_WITH_WARNING
            }
            else -> {
                // Score muy bajo (< 0.5) → bloquear
                Log.d(TAG, "🚫 BLOQUEADO - Score insuficiente: $finalScore < $COMBINED_THRESHOLD")
                SecurityStatus.BLOCKED
            }
        }
        
        // Calcular nivel de confianza
        val confidence = when {
            // Confidence depends on finalScore alone: 0.85 gives 0.95, 0.7 gives 0.8, 0.45 gives
            // 0.6, and anything under 0.4 gives 0.9; a device blocked by detection therefore
            // reports the confidence of whatever band its score landed in.
            finalScore >= 0.8f -> 0.95f  // Alta confianza en dispositivo real
            finalScore >= 0.6f -> 0.8f   // Buena confianza
            finalScore >= 0.4f -> 0.6f   // Confianza media
            else -> 0.9f                 // Alta confianza en bloqueo por score bajo
        }
        
        Log.d(TAG, "Scores - Emulador: $emulatorSecurityScore, Cámara: $cameraSecurityScore")
        Log.d(TAG, "Score combinado: $combinedScore, Score final: $finalScore")
        
        val currentReason = when(validationStatus) {
            SecurityStatus.ALLOWED -> "Dispositivo validado como seguro"
            SecurityStatus.ALLOWED_WITH_WARNING -> "Dispositivo permitido con advertencias"
            SecurityStatus.BLOCKED -> "Dispositivo bloqueado por seguridad"
            else -> "Estado indeterminado"
        }

        // Both detector results are attached so callers can inspect what drove the score and
        // status.
        return SecurityValidationResult(
            isAllowed = validationStatus != SecurityStatus.BLOCKED,
            validationStatus = validationStatus,
            finalScore = finalScore,
            confidence = confidence,
            reason = currentReason,
            emulatorDetectionResult = emulatorResult,
            virtualCameraDetectionResult = cameraResult
        )
    }

    /**
     * Verifica si el dispositivo tiene Google Play Services disponible
     */
    private fun hasGooglePlayServices(): Boolean {
        // Any exception from the Play Services lookup counts as unavailable, which removes the
        // +0.1 bonus and closes the trusted-brand allowlist path.
        return try {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val result = googleApiAvailability.isGooglePlayServicesAvailable(context)
            // Only ConnectionResult.SUCCESS counts; every other status is treated the same as
            // having no Play Services.
            result == ConnectionResult.SUCCESS
        } catch (e: Exception) {
            Log.w(TAG, "Error verificando Google Play Services: ${e.message}")
            false
        }
    }
    
    /**
     * Verifica indicadores adicionales de un dispositivo real
     */
    private fun hasRealDeviceIndicators(): Boolean {
        // Counts how many of three system services (battery, telephony, connectivity) return a
        // non-null handle; each lookup is guarded on its own so one failure only loses that one
        // indicator.
        var indicators = 0
        
        // Indicador 1: Servicio de batería
        try {
            val batteryManager = context.getSystemService(Context.BATTERY_SERVICE)
            if (batteryManager != null) indicators++
        } catch (e: Exception) {
            // Error obteniendo battery manager
        }
        
        // Indicador 2: Telefonía disponible  
        try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE)
            if (telephonyManager != null) indicators++
        } catch (e: Exception) {
            // Error obteniendo telephony manager
        }
        
        // Indicador 3: Servicio de conectividad
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            if (connectivityManager != null) indicators++
        } catch (e: Exception) {
            // Error obteniendo connectivity manager
        }
        
        // Two of three is enough, so a device without telephony still passes when battery and
        // connectivity services are present.
        return indicators >= 2
    }

    /**
     * Verifica si las opciones de desarrollador están habilitadas
     */
    private fun isDeveloperOptionsEnabled(): Boolean {
        return try {
            // A missing setting defaults to 0, read as disabled, and any exception also reads as
            // disabled, so errors never add the penalty.
            Settings.Secure.getInt(
                context.contentResolver,
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
                0
            ) != 0
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * Verifica si el dispositivo es un emulador conocido
     */
    private fun isKnownEmulator(): Boolean {
        Log.d(TAG, "Verificando si es emulador conocido...")
        Log.d(TAG, "FINGERPRINT: ${Build.FINGERPRINT}")
        Log.d(TAG, "MODEL: ${Build.MODEL}")
        Log.d(TAG, "PRODUCT: ${Build.PRODUCT}")
        Log.d(TAG, "HARDWARE: ${Build.HARDWARE}")
        
        // The device counts as an emulator if any single pattern below matches; there is no
        // scoring or counting, so one matching prefix or substring in fingerprint, model, product,
        // hardware, manufacturer, or brand plus device is enough.
        val fingerprint = Build.FINGERPRINT
        val model = Build.MODEL
        val product = Build.PRODUCT
        val hardware = Build.HARDWARE
        
        // CRITERIO 1: Emuladores de Android Studio
        val isAndroidStudioEmulator = 
            fingerprint.startsWith("google/sdk_gphone") ||
            model.contains("sdk_gphone") ||
            product.contains("sdk_gphone") ||
            hardware.contains("ranchu") ||  // Emulador QEMU específico
            hardware.contains("goldfish")   // Emulador QEMU específico
        
        // CRITERIO 2: Patrones de emuladores genéricos
        val isGenericEmulator = 
            fingerprint.startsWith("generic") ||
            fingerprint.startsWith("unknown") ||
            fingerprint.contains("test-keys") ||
            model.contains("google_sdk") ||
            model.contains("Emulator") ||
            model.contains("Android SDK built for x86") ||
            Build.MANUFACTURER.contains("Genymotion") ||
            Build.MANUFACTURER.equals("unknown", ignoreCase = true) ||
            (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
            product.contains("sdk") ||
            product.contains("google_sdk") ||
            product.contains("sdk_x86")
        
        // Only checkDeviceWhitelist uses this verdict, to deny the trusted-brand path; on the
        // full-detection path the emulator decision comes from EmulatorDetector instead.
        val isEmulator = isAndroidStudioEmulator || isGenericEmulator
        
        Log.d(TAG, "¿Es Android Studio Emulator?: $isAndroidStudioEmulator")
        Log.d(TAG, "¿Es emulador genérico?: $isGenericEmulator")
        Log.d(TAG, "¿Es emulador?: $isEmulator")
        
        return isEmulator
    }
}
