/*
 * Decides whether the device's camera is likely virtual by running five independent checks against
 * the system camera, package and sensor services. detectVirtualCamera first logs device details,
 * then calls each private check in a fixed order. Each check builds its own list of indicator
 * strings and wraps it in a CameraCheck whose isSuspicious flag the caller counts. Two suspicious
 * checks flag the camera as virtual, and the fraction of suspicious checks becomes the score.
 * Nothing but the context is kept between calls, so every call queries the services afresh.
 */
package com.alnolix.visagesdk.utils.security

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.util.Log

/**
 * Detector especializado para cámaras virtuales en aplicaciones de detección de rostros
 */
class VirtualCameraDetector(private val context: Context) {

    companion object {
        private const val TAG = "VirtualCameraDetector"
    }

    /**
     * Each check is run exactly once and counted the same way, so each weighs equally in the
     * verdict. For example, if only the physical-availability and formats checks are suspicious,
     * the count is 2, the score is 2/5 = 0.4 and the camera is reported as virtual. A single
     * suspicious check gives 0.2 and a non-virtual verdict.
     */
    fun detectVirtualCamera(): VirtualCameraDetectionResult {
        Log.d(TAG, "=== INICIANDO DETECCIÓN DE CÁMARA VIRTUAL (VISAGE) ===")

        // Agregar información extendida del dispositivo para debugging
        logExtendedDeviceInfo()

        // Every check result is kept, suspicious or not, so the returned result carries the
        // details of passing checks as well.
        val checks = mutableListOf<CameraCheck>()
        var suspiciousCount = 0

        // 1. Verificar disponibilidad de cámara física
        val physicalCameraCheck = checkPhysicalCameraAvailability()
        checks.add(physicalCameraCheck)
        if (physicalCameraCheck.isSuspicious) suspiciousCount++

        // 2. Verificar características de cámara
        val cameraCharsCheck = checkCameraCharacteristics()
        checks.add(cameraCharsCheck)
        if (cameraCharsCheck.isSuspicious) suspiciousCount++

        // 3. Verificar capacidades para detección de rostros
        val faceDetectionCheck = checkFaceCameraCapabilities()
        checks.add(faceDetectionCheck)
        if (faceDetectionCheck.isSuspicious) suspiciousCount++

        // 4. Verificar sensores relacionados
        val sensorsCheck = checkRelatedSensors()
        checks.add(sensorsCheck)
        if (sensorsCheck.isSuspicious) suspiciousCount++

        // 5. Verificar formatos soportados
        val formatsCheck = checkSupportedFormats()
        checks.add(formatsCheck)
        if (formatsCheck.isSuspicious) suspiciousCount++

        val totalChecks = checks.size.toFloat()
        // totalChecks is a Float, so this is float division rather than integer division. Without
        // the conversion, 2/5 would truncate to 0.
        val suspicionScore = suspiciousCount / totalChecks
        // The threshold is a fixed count of 2, not tied to totalChecks. Adding or removing a check
        // changes the score's denominator but not how many suspicious checks trigger the verdict.
        val isVirtualCamera = suspiciousCount >= 2

        Log.d(TAG, "Resultado detección: $suspiciousCount/$totalChecks checks sospechosos")
        Log.d(TAG, "Score de sospecha: $suspicionScore")
        Log.d(TAG, "¿Es cámara virtual?: $isVirtualCamera")
        Log.d(TAG, "=== FIN DETECCIÓN DE CÁMARA VIRTUAL (VISAGE) ===")

        // Arguments are positional, so their order must match the result type's constructor:
        // verdict, score, check list, then suspicious count.
        return VirtualCameraDetectionResult(
            isVirtualCamera,
            suspicionScore,
            checks,
            suspiciousCount
        )
    }

    /**
     * Combines system feature flags with an enumeration of camera ids looking for a front-facing
     * lens. Any single indicator, even one missing feature, makes this check suspicious.
     */
    private fun checkPhysicalCameraAvailability(): CameraCheck {
        Log.d(TAG, "Verificando disponibilidad de cámara física...")

        val suspiciousIndicators = mutableListOf<String>()

        // Verificar features del sistema
        val packageManager = context.packageManager

        if (!packageManager.hasSystemFeature("android.hardware.camera")) {
            suspiciousIndicators.add("Sin feature CAMERA")
        }

        // A device that lacks only the autofocus feature still gets an indicator and therefore
        // fails this whole check.
        if (!packageManager.hasSystemFeature("android.hardware.camera.autofocus")) {
            suspiciousIndicators.add("Sin feature CAMERA_AUTOFOCUS")
        }

        // Para detección de rostros, verificar cámara frontal
        if (!packageManager.hasSystemFeature("android.hardware.camera.front")) {
            suspiciousIndicators.add("Sin cámara frontal (requerida para detección de rostros)")
        }

        // Verificar disponibilidad mediante CameraManager
        try {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraIds = cameraManager.cameraIdList

            // An empty camera id list is recorded as its own indicator instead of being looped
            // over.
            if (cameraIds.isNotEmpty()) {
                Log.d(TAG, "Cámaras encontradas: ${cameraIds.size}")

                // Verificar que tenga cámara frontal funcional
                var hasFrontCamera = false
                // The loop stops at the first front-facing lens. If reading any camera's
                // characteristics throws, the catch below records an error indicator, so a failure
                // counts as suspicious rather than as a pass.
                for (cameraId in cameraIds) {
                    val characteristics = cameraManager.getCameraCharacteristics(cameraId)
                    val facing = characteristics.get(CameraCharacteristics.LENS_FACING)

                    if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        hasFrontCamera = true
                        break
                    }
                }

                if (!hasFrontCamera) {
                    suspiciousIndicators.add("No se encontró cámara frontal funcional")
                }
            } else {
                suspiciousIndicators.add("No hay cámaras disponibles")
            }
        } catch (e: Exception) {
            // If the exception has no message, the interpolation yields the text "null", and the
            // indicator is still added.
            suspiciousIndicators.add("Error accediendo CameraManager: ${e.message}")
        }

        val isSuspicious = suspiciousIndicators.isNotEmpty()

        return CameraCheck(
            checkName = "Physical Camera Availability",
            isSuspicious = isSuspicious,
            details = suspiciousIndicators,
            description = "Verificación de disponibilidad de cámara física para detección de rostros"
        )
    }

    /**
     * Inspects every camera id, not only front-facing ones. A single indicator from any camera,
     * for example one LEGACY-level lens, flags the whole check.
     */
    private fun checkCameraCharacteristics(): CameraCheck {
        Log.d(TAG, "Verificando características de cámara...")

        val suspiciousIndicators = mutableListOf<String>()

        try {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraIds = cameraManager.cameraIdList

            for (cameraId in cameraIds) {
                val characteristics = cameraManager.getCameraCharacteristics(cameraId)

                // Verificar nivel de hardware soportado
                val hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                if (hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    suspiciousIndicators.add("Cámara $cameraId: Nivel LEGACY (posible virtual)")
                }

                // Verificar capacidades
                val capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
                // The condition `capabilities?.isEmpty() != false` is true both when the array is
                // null and when it is empty. In the else branch, capabilities is smart-cast to
                // non-null. That branch flags a camera whose only capability is
                // BACKWARD_COMPATIBLE.
                if (capabilities?.isEmpty() != false) {
                    suspiciousIndicators.add("Cámara $cameraId: Sin capacidades definidas")
                } else if (capabilities.size == 1 && capabilities[0] == CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE) {
                    suspiciousIndicators.add("Cámara $cameraId: Solo compatibilidad básica")
                }

                // Verificar orientación del sensor
                val sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)
                if (sensorOrientation == null) {
                    suspiciousIndicators.add("Cámara $cameraId: Sin orientación de sensor")
                }

                // Verificar tamaño del sensor físico
                val sensorPhysicalSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
                if (sensorPhysicalSize == null) {
                    suspiciousIndicators.add("Cámara $cameraId: Sin información de tamaño físico del sensor")
                }

                // This log runs once per camera, after all of that camera's indicators have been
                // added.
                Log.d(TAG, "Cámara $cameraId - Nivel: $hardwareLevel, Capacidades: ${capabilities?.size ?: 0}")
            }

        } catch (e: Exception) {
            // An exception ends the loop early, but indicators already collected for earlier
            // cameras are kept alongside the error entry.
            suspiciousIndicators.add("Error analizando características: ${e.message}")
        }

        val isSuspicious = suspiciousIndicators.isNotEmpty()

        return CameraCheck(
            checkName = "Camera Characteristics",
            isSuspicious = isSuspicious,
            details = suspiciousIndicators,
            description = "Análisis de características técnicas de la cámara"
        )
    }

    /**
     * Only front-facing cameras are examined, so a device without one adds no indicator here; that
     * case is caught by the availability check instead. This check needs at least two indicators
     * before it is suspicious, so one weak sign alone passes.
     */
    private fun checkFaceCameraCapabilities(): CameraCheck {
        Log.d(TAG, "Verificando capacidades específicas para detección de rostros...")

        val suspiciousIndicators = mutableListOf<String>()

        try {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraIds = cameraManager.cameraIdList

            for (cameraId in cameraIds) {
                val characteristics = cameraManager.getCameraCharacteristics(cameraId)
                val facing = characteristics.get(CameraCharacteristics.LENS_FACING)

                // Solo se analiza la cámara frontal
                if (facing == CameraCharacteristics.LENS_FACING_FRONT) {

                    // Verificar modos de enfoque
                    val afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)
                    // The same null-or-empty idiom applies here. A list containing only
                    // CONTROL_AF_MODE_OFF is treated like having no focus modes, but under a
                    // separate message.
                    if (afModes?.isEmpty() != false) {
                        suspiciousIndicators.add("Cámara frontal $cameraId: Sin modos de enfoque")
                    } else if (afModes.size == 1 && afModes[0] == CameraMetadata.CONTROL_AF_MODE_OFF) {
                        suspiciousIndicators.add("Cámara frontal $cameraId: Solo modo de enfoque OFF")
                    }

                    // Verificar resoluciones disponibles
                    val streamConfigs = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    // A missing stream configuration map is skipped silently here;
                    // checkSupportedFormats is where it counts as an indicator.
                    if (streamConfigs != null) {
                        val jpegSizes = streamConfigs.getOutputSizes(android.graphics.ImageFormat.JPEG)
                        if (jpegSizes != null && jpegSizes.isNotEmpty()) {
                            // Verificar que tenga resolución adecuada para selfies
                            val maxResolution = jpegSizes.maxByOrNull { it.width * it.height }
                            if (maxResolution != null && (maxResolution.width * maxResolution.height) < 640 * 480) {
                                suspiciousIndicators.add("Cámara frontal $cameraId: Resolución muy baja para detección de rostros (${maxResolution.width}x${maxResolution.height})")
                            }
                        }
                    }

                    // Verificar estabilización de video
                    val videoStabModes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES)
                    // Only a null stabilization-mode array is flagged; an empty array adds
                    // nothing.
                    if (videoStabModes == null) {
                        suspiciousIndicators.add("Cámara frontal $cameraId: Sin información de estabilización de video")
                    }

                    Log.d(TAG, "Cámara frontal $cameraId - Enfoque: ${afModes?.size ?: 0} modos")
                }
            }
        } catch (e: Exception) {
            suspiciousIndicators.add("Error verificando capacidades para rostros: ${e.message}")
        }

        // The threshold of two counts indicators across all front cameras together. For example,
        // two front lenses with one indicator each make this check suspicious.
        val isSuspicious = suspiciousIndicators.size >= 2

        return CameraCheck(
            checkName = "Face Camera Capabilities",
            isSuspicious = isSuspicious,
            details = suspiciousIndicators,
            description = "Verificación de capacidades específicas para detección de rostros"
        )
    }

    /**
     * Checks for five specific sensor types and scans every sensor's vendor and name. As with the
     * face check, at least two indicators are needed to mark it suspicious.
     */
    private fun checkRelatedSensors(): CameraCheck {
        Log.d(TAG, "Verificando sensores relacionados...")

        val suspiciousIndicators = mutableListOf<String>()

        try {
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            // The full sensor list feeds the vendor scan and the generic-vendor ratio below. The
            // individual default sensors are looked up separately.
            val allSensors = sensorManager.getSensorList(Sensor.TYPE_ALL)

            // Sensores importantes para apps de cámara
            val gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
            val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            val magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
            val lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)
            val rotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)

            if (gyroscope == null) {
                suspiciousIndicators.add("Sin sensor giroscopio (útil para estabilización)")
            }

            if (accelerometer == null) {
                suspiciousIndicators.add("Sin acelerómetro")
            }

            if (magnetometer == null) {
                suspiciousIndicators.add("Sin magnetómetro")
            }

            if (lightSensor == null) {
                suspiciousIndicators.add("Sin sensor de luz (importante para detección facial)")
            }

            if (rotationVector == null) {
                suspiciousIndicators.add("Sin sensor de vector de rotación")
            }

            // Verificar vendors sospechosos
            var genericSensorCount = 0
            for (sensor in allSensors) {
                // Both substring tests are case-sensitive. Each matching sensor adds its own
                // indicator, so two such sensors alone push this check over its threshold.
                if (sensor.vendor.contains("Google") && sensor.name.contains("Goldfish")) {
                    suspiciousIndicators.add("Sensor de emulador detectado: ${sensor.name}")
                }
                // A vendor that is empty or equals "Unknown" in any letter case counts as generic.
                if (sensor.vendor.equals("Unknown", ignoreCase = true) || sensor.vendor.isEmpty()) {
                    genericSensorCount++
                }
            }

            // allSensors.size / 2 is integer division. With 7 sensors the limit is 3, so 4 or more
            // generic sensors add an indicator. With an empty sensor list, 0 > 0 is false and
            // nothing is added here.
            if (genericSensorCount > allSensors.size / 2) {
                suspiciousIndicators.add("Demasiados sensores con fabricante desconocido: $genericSensorCount/${allSensors.size}")
            }

            Log.d(TAG, "Sensores totales: ${allSensors.size}, Genéricos: $genericSensorCount")

        } catch (e: Exception) {
            suspiciousIndicators.add("Error verificando sensores: ${e.message}")
        }

        // Exceptions land in the list as a single indicator, so an exception alone never makes
        // this check suspicious unless another indicator was already recorded.
        val isSuspicious = suspiciousIndicators.size >= 2

        return CameraCheck(
            checkName = "Related Sensors",
            isSuspicious = isSuspicious,
            details = suspiciousIndicators,
            description = "Verificación de sensores relacionados con detección de rostros"
        )
    }

    /**
     * Examines JPEG and YUV_420_888 output sizes for every camera. Any one indicator flags the
     * check, unlike the face and sensor checks, which need two.
     */
    private fun checkSupportedFormats(): CameraCheck {
        Log.d(TAG, "Verificando formatos soportados para detección de rostros...")

        val suspiciousIndicators = mutableListOf<String>()

        try {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraIds = cameraManager.cameraIdList

            for (cameraId in cameraIds) {
                val characteristics = cameraManager.getCameraCharacteristics(cameraId)
                val streamConfigs = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)

                if (streamConfigs == null) {
                    suspiciousIndicators.add("Cámara $cameraId: Sin mapa de configuración de stream")
                } else {
                    // Verificar formatos importantes para detección de rostros
                    val jpegSizes = streamConfigs.getOutputSizes(android.graphics.ImageFormat.JPEG)
                    val yuvSizes = streamConfigs.getOutputSizes(android.graphics.ImageFormat.YUV_420_888)

                    // This is true when JPEG sizes are null or empty. The else branch relies on
                    // the smart cast to a non-null array.
                    if (jpegSizes?.isEmpty() != false) {
                        suspiciousIndicators.add("Cámara $cameraId: Sin soporte para JPEG")
                    } else {
                        // Verificar que no sea emulador con resoluciones muy uniformes
                        if (jpegSizes.size >= 3) {
                            val isUniform =
                                jpegSizes.all { it.width == 640 || it.width == 1280 || it.width == 1920 }
                            if (isUniform) {
                                suspiciousIndicators.add("Cámara $cameraId: Resoluciones muy uniformes (posible virtual)")
                            }

                            // Verificar resolución mínima para detección de rostros
                            val validResolution = jpegSizes.any { size ->
                                (size.width * size.height) >= (640 * 480) // Mínimo VGA
                            }
                            if (!validResolution) {
                                suspiciousIndicators.add("Cámara $cameraId: Sin resolución mínima para detección de rostros")
                            }
                        } else {
                            suspiciousIndicators.add("Cámara $cameraId: Muy pocas resoluciones JPEG (${jpegSizes.size})")
                        }
                    }

                    // YUV support is judged independently of JPEG, so one camera can contribute
                    // both a JPEG and a YUV indicator.
                    if (yuvSizes?.isEmpty() != false) {
                        suspiciousIndicators.add("Cámara $cameraId: Sin soporte para YUV_420_888 (necesario para video)")
                    }

                    // The null-safe sizes make this log line still work for a camera whose format
                    // arrays are missing.
                    Log.d(TAG, "Cámara $cameraId - JPEG sizes: ${jpegSizes?.size ?: 0}, YUV sizes: ${yuvSizes?.size ?: 0}")
                }
            }
        } catch (e: Exception) {
            suspiciousIndicators.add("Error verificando formatos: ${e.message}")
        }

        // A single indicator from any camera, including an error entry from the catch, flags the
        // whole check.
        val isSuspicious = suspiciousIndicators.isNotEmpty()

        return CameraCheck(
            checkName = "Supported Formats",
            isSuspicious = isSuspicious,
            details = suspiciousIndicators,
            description = "Verificación de formatos y resoluciones para detección de rostros"
        )
    }

    /**
     * Log información extendida usando DeviceInfoCollector
     */
    private fun logExtendedDeviceInfo() {
        // This method only logs and returns nothing. Any exception from constructing the collector
        // or reading its fields is logged as a warning and swallowed, so detection continues
        // regardless.
        try {
            val deviceInfoCollector = DeviceInfoCollector(context)
            val deviceInfo = deviceInfoCollector.collectDeviceInfo()

            Log.d(TAG, "=== INFORMACIÓN EXTENDIDA DEL DISPOSITIVO ===")
            Log.d(TAG, "Display: ${deviceInfo.displayInfo.widthPixels}x${deviceInfo.displayInfo.heightPixels}, ${deviceInfo.displayInfo.densityDpi}dpi")
            Log.d(TAG, "Screen Size: ${deviceInfo.displayInfo.screenSize}, Orientation: ${deviceInfo.displayInfo.orientation}")
            Log.d(TAG, "Memory: ${deviceInfo.memoryInfo.totalMemoryMB}MB total, ${deviceInfo.memoryInfo.usedMemoryMB}MB used")
            Log.d(TAG, "CPU: ${deviceInfo.cpuInfo.processors} cores, ${deviceInfo.cpuInfo.architecture}")
            Log.d(TAG, "Security Patch: ${deviceInfo.buildInfo.securityPatch}")
            Log.d(TAG, "Radio: ${deviceInfo.systemInfo.radioVersion}")
            Log.d(TAG, "===========================================")
        } catch (e: Exception) {
            Log.w(TAG, "Error logging extended device info: ${e.message}")
        }
    }
}
