/*
 * Decides whether the app runs on an emulator by running five independent probes: build
 * properties, known emulator files, CPU text and ABIs, network interfaces, and memory and
 * processor figures. Each probe returns an EmulatorCheck that is suspicious when it collected at
 * least one indicator string. detectEmulator first logs extended device details, then calls the
 * probes in a fixed order, counts how many are suspicious, and reports an emulator when two or
 * more agree. The only shared state is the injected Context, which is used for DeviceInfoCollector
 * and the ActivityManager memory query; each probe builds its own list, so no check affects
 * another.
 */
package com.alnolix.visagesdk.utils.security

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.Log
import java.io.File
import java.net.NetworkInterface

/**
 * Detector de emuladores para Visage SDK
 * Combina varias verificaciones independientes
 */
class EmulatorDetector(private val context: Context) {

    companion object {
        private const val TAG = "EmulatorDetector"
    }

    /**
     * Detecta si la aplicación se ejecuta en un emulador
     * Utiliza múltiples técnicas de análisis
     */
    fun detectEmulator(): EmulatorDetectionResult {
        Log.d(TAG, "=== INICIANDO DETECCIÓN DE EMULADOR (VISAGE) ===")
        
        // Log extended device info for debugging
        logExtendedDeviceInfo()

        // The probes are added in call order, so the checks list in the result always holds five
        // entries in this order: build, files, hardware, network, performance.
        val checks = mutableListOf<EmulatorCheck>()
        // This counts suspicious checks, not indicators. A build check with three matching
        // properties still adds only one.
        var suspiciousCount = 0

        // Check 1: Verificar propiedades del build
        val buildCheck = checkBuildProperties()
        checks.add(buildCheck)
        if (buildCheck.isSuspicious) suspiciousCount++

        // Check 2: Verificar archivos y directorios del sistema
        val filesCheck = checkSystemFiles()
        checks.add(filesCheck)
        if (filesCheck.isSuspicious) suspiciousCount++

        // Check 3: Verificar características de hardware
        val hardwareCheck = checkHardwareProperties()
        checks.add(hardwareCheck)
        if (hardwareCheck.isSuspicious) suspiciousCount++

        // Check 4: Verificar interfaces de red
        val networkCheck = checkNetworkInterfaces()
        checks.add(networkCheck)
        if (networkCheck.isSuspicious) suspiciousCount++

        // Check 5: Verificar características de rendimiento
        val performanceCheck = checkPerformanceIndicators()
        checks.add(performanceCheck)
        if (performanceCheck.isSuspicious) suspiciousCount++

        // Calcular puntuación de sospecha
        val totalChecks = checks.size.toFloat()
        // totalChecks is a Float, so this is float division over the five checks. For example, 2
        // suspicious checks give 2 / 5.0 = 0.4. With Int operands the result would truncate to 0.
        val suspicionScore = suspiciousCount / totalChecks

        // Umbral de detección (si al menos 2 checks son sospechosos)
        val isEmulator = suspiciousCount >= 2
        
        // Because totalChecks is a Float, the log reads like "2/5.0".
        Log.d(TAG, "Resultado detección: $suspiciousCount/$totalChecks checks sospechosos")
        Log.d(TAG, "Score de sospecha: $suspicionScore")
        Log.d(TAG, "¿Es emulador?: $isEmulator")
        Log.d(TAG, "=== FIN DETECCIÓN DE EMULADOR (VISAGE) ===")

        // The score is only reported; the decision uses the integer threshold above. With 1
        // suspicious check the score is 0.2 and isEmulator is false, while 2 give 0.4 and true.
        return EmulatorDetectionResult(
            isEmulator = isEmulator,
            suspicionScore = suspicionScore,
            checks = checks,
            suspiciousCount = suspiciousCount
        )
    }

    /**
     * Verifica las propiedades del build del sistema
     */
    private fun checkBuildProperties(): EmulatorCheck {
        Log.d(TAG, "Verificando propiedades de Build...")
        // Each of the six property blocks below adds at most one entry, so the list ends with
        // between 0 and 6 items.
        val suspiciousIndicators = mutableListOf<String>()

        // Every Build value is logged at debug level whether or not it matches, so the log shows
        // the raw inputs behind each decision.
        Log.d(TAG, "FINGERPRINT: ${Build.FINGERPRINT}")
        // Fingerprint sospechoso
        if (Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.startsWith("unknown") ||
            Build.FINGERPRINT.contains("test-keys") ||
            Build.FINGERPRINT.startsWith("google/sdk_gphone") ||
            Build.FINGERPRINT.contains("genymotion", ignoreCase = true) ||
            Build.FINGERPRINT.contains("vbox", ignoreCase = true)) {
            suspiciousIndicators.add("FINGERPRINT sospechoso: ${Build.FINGERPRINT}")
            Log.d(TAG, "⚠️ FINGERPRINT SOSPECHOSO DETECTADO: ${Build.FINGERPRINT}")
        }

        Log.d(TAG, "MODEL: ${Build.MODEL}")
        // Model sospechoso
        if (Build.MODEL.contains("google_sdk") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for x86") ||
            Build.MODEL.contains("sdk_gphone") ||
            Build.MODEL.contains("Genymotion", ignoreCase = true) ||
            Build.MODEL.contains("vbox", ignoreCase = true)) {
            suspiciousIndicators.add("MODEL de emulador: ${Build.MODEL}")
            Log.d(TAG, "⚠️ MODEL SOSPECHOSO DETECTADO: ${Build.MODEL}")
        }

        Log.d(TAG, "MANUFACTURER: ${Build.MANUFACTURER}")
        // Manufacturer sospechoso
        if (Build.MANUFACTURER.contains("Genymotion", ignoreCase = true) ||
            Build.MANUFACTURER.equals("unknown", ignoreCase = true)) {
            suspiciousIndicators.add("MANUFACTURER sospechoso: ${Build.MANUFACTURER}")
            Log.d(TAG, "⚠️ GENYMOTION/UNKNOWN MANUFACTURER DETECTADO: ${Build.MANUFACTURER}")
        }

        // The generic rule needs both BRAND and DEVICE to start with "generic". A device with only
        // one generic field is not flagged by that rule, but any single vbox or Genymotion
        // substring is enough.
        Log.d(TAG, "BRAND: ${Build.BRAND}")
        Log.d(TAG, "DEVICE: ${Build.DEVICE}")
        // Brand/Device sospechosos
        if ((Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
            Build.BRAND.contains("Genymotion", ignoreCase = true) ||
            Build.DEVICE.contains("vbox", ignoreCase = true) ||
            Build.DEVICE.contains("Genymotion", ignoreCase = true)) {
            suspiciousIndicators.add("BRAND/DEVICE genéricos o emulador")
            Log.d(TAG, "⚠️ BRAND/DEVICE SOSPECHOSO DETECTADO: ${Build.BRAND}/${Build.DEVICE}")
        }

        Log.d(TAG, "PRODUCT: ${Build.PRODUCT}")
        // Product sospechoso
        if (Build.PRODUCT.contains("sdk") ||
            Build.PRODUCT.contains("google_sdk") ||
            Build.PRODUCT.contains("sdk_x86") ||
            Build.PRODUCT.contains("sdk_gphone") ||
            Build.PRODUCT.contains("vbox") ||
            Build.PRODUCT.contains("genymotion", ignoreCase = true)) {
            suspiciousIndicators.add("PRODUCT de SDK/emulador: ${Build.PRODUCT}")
            Log.d(TAG, "⚠️ PRODUCT SOSPECHOSO DETECTADO: ${Build.PRODUCT}")
        }

        Log.d(TAG, "HARDWARE: ${Build.HARDWARE}")
        // Hardware sospechoso
        if (Build.HARDWARE.contains("goldfish") ||
            Build.HARDWARE.contains("ranchu") ||
            Build.HARDWARE.contains("vbox") ||
            Build.HARDWARE.contains("genymotion", ignoreCase = true)) {
            suspiciousIndicators.add("HARDWARE virtual: ${Build.HARDWARE}")
            Log.d(TAG, "⚠️ HARDWARE VIRTUAL DETECTADO: ${Build.HARDWARE}")
        }

        // A single matching property is enough to mark the whole build check as suspicious.
        val isSuspicious = suspiciousIndicators.isNotEmpty()
        Log.d(TAG, "Build check - Indicadores sospechosos: ${suspiciousIndicators.size}")
        for (indicator in suspiciousIndicators) {
            Log.d(TAG, "  - $indicator")
        }
        
        return EmulatorCheck(
            name = "Build Properties",
            isSuspicious = isSuspicious,
            indicators = suspiciousIndicators,
            description = "Verificación de propiedades de compilación del sistema"
        )
    }

    /**
     * Verifica archivos y directorios típicos de emuladores
     */
    private fun checkSystemFiles(): EmulatorCheck {
        Log.d(TAG, "Verificando archivos del sistema...")
        val suspiciousIndicators = mutableListOf<String>()

        // Archivos típicos de emuladores
        val emulatorFiles = listOf(
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props",
            "/dev/socket/genyd",
            "/dev/socket/baseband_genyd",
            "/system/app/Genymotion.apk",
            "/system/lib/libdroid4x.so",
            "/system/bin/andy-prop-get",
            "/system/xbin/bstk/su",
            "/system/bin/microvirt-prop-get"
        )

        // File.exists() only checks that the path is present. A path the process cannot see counts
        // as absent, so a missing indicator is not proof of real hardware.
        for (file in emulatorFiles) {
            if (File(file).exists()) {
                suspiciousIndicators.add("Archivo de emulador encontrado: $file")
            }
        }

        // Verificar directorios sospechosos
        val emulatorDirs = arrayOf(
            "/system/lib/modules/genymotion.ko",
            "/system/app/Superuser.apk"
        )

        // exists() is true for files and directories alike, so these paths count whatever their
        // actual type. Only the indicator wording differs from the loop above.
        for (dir in emulatorDirs) {
            if (File(dir).exists()) {
                suspiciousIndicators.add("Directorio de emulador encontrado: $dir")
            }
        }

        val isSuspicious = suspiciousIndicators.isNotEmpty()
        Log.d(TAG, "System files check - Archivos sospechosos: ${suspiciousIndicators.size}")
        return EmulatorCheck(
            name = "System Files",
            isSuspicious = isSuspicious,
            indicators = suspiciousIndicators,
            description = "Verificación de archivos típicos de emuladores"
        )
    }

    /**
     * Verifica características de hardware
     */
    private fun checkHardwareProperties(): EmulatorCheck {
        Log.d(TAG, "Verificando propiedades de hardware...")
        val suspiciousIndicators = mutableListOf<String>()

        // Verificar CPU info
        try {
            // readText loads the whole file. Any read error is caught below and only logged, so an
            // unreadable cpuinfo adds no indicator. The substring matches are case-sensitive.
            val cpuInfo = File("/proc/cpuinfo").readText()
            if (cpuInfo.contains("goldfish") ||
                cpuInfo.contains("vbox") ||
                cpuInfo.contains("qemu")) {
                suspiciousIndicators.add("CPU virtual detectado")
            }
        } catch (e: Exception) {
            Log.w(TAG, "No se pudo leer /proc/cpuinfo: ${e.message}")
        }

        // Verificar arquitectura
        val supportedAbis = Build.SUPPORTED_ABIS
        // The check fires only when exactly one ABI is listed and it contains "x86". For example,
        // ["x86_64"] is flagged, while ["x86_64", "x86"] and ["arm64-v8a"] are not.
        if (supportedAbis.size == 1 && supportedAbis[0].contains("x86")) {
            suspiciousIndicators.add("Solo arquitectura x86 soportada")
        }

        val isSuspicious = suspiciousIndicators.isNotEmpty()
        return EmulatorCheck(
            name = "Hardware Properties",
            isSuspicious = isSuspicious,
            indicators = suspiciousIndicators,
            description = "Verificación de propiedades de hardware del dispositivo"
        )
    }

    /**
     * Verifica interfaces de red típicas de emuladores
     */
    private fun checkNetworkInterfaces(): EmulatorCheck {
        Log.d(TAG, "Verificando interfaces de red...")
        val suspiciousIndicators = mutableListOf<String>()

        // The try wraps the whole enumeration, so an exception on one interface stops the scan of
        // later ones but keeps the indicators already collected.
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                // Lower-casing the name makes every name test below case-insensitive. The tests
                // are substring matches, so "eth0" also matches any longer name that contains it.
                val name = networkInterface.name.lowercase()

                // Verificar MAC address típico de VirtualBox
                if (name.contains("eth0")) {
                    val macAddress = networkInterface.hardwareAddress
                    // hardwareAddress can be null, for example for loopback. The null check and
                    // the size check guard the three index reads below.
                    if (macAddress != null && macAddress.size >= 3) {
                        // VirtualBox usa MACs que empiezan con 08:00:27
                        val vboxPrefix = byteArrayOf(0x08, 0x00, 0x27)
                        // The prefix bytes are compared one at a time. A MAC of 08:00:27:ab:cd:ef
                        // matches, while 08:00:28:... does not.
                        if (macAddress[0] == vboxPrefix[0] &&
                            macAddress[1] == vboxPrefix[1] &&
                            macAddress[2] == vboxPrefix[2]) {
                            suspiciousIndicators.add("MAC address de VirtualBox detectado")
                        }
                    }
                }

                // Verificar nombres de interfaces sospechosos
                if (name.contains("vboxnet") || name.contains("vmnet")) {
                    // Several interfaces can each add an indicator, but together they still make
                    // only one suspicious check.
                    suspiciousIndicators.add("Interface de virtualización: $name")
                }

                if (name.contains("qemu") || name.contains("goldfish")) {
                    suspiciousIndicators.add("Interface de emulador: $name")
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Error verificando interfaces de red: ${e.message}")
        }

        val isSuspicious = suspiciousIndicators.isNotEmpty()
        return EmulatorCheck(
            name = "Network Interfaces",
            isSuspicious = isSuspicious,
            indicators = suspiciousIndicators,
            description = "Verificación de interfaces de red virtuales"
        )
    }

    /**
     * Verifica indicadores de rendimiento típicos de emuladores
     */
    private fun checkPerformanceIndicators(): EmulatorCheck {
        Log.d(TAG, "Verificando indicadores de rendimiento...")
        val suspiciousIndicators = mutableListOf<String>()

        // These Runtime figures describe this process's heap, not the device. They feed only the
        // free-ratio test and the log.
        val runtime = Runtime.getRuntime()
        val totalMemory = runtime.totalMemory()
        val freeMemory = runtime.freeMemory()
        val maxMemory = runtime.maxMemory()

        // Verificar memoria muy baja: la RAM del dispositivo, no el heap actual de este proceso
        val deviceMemory = ActivityManager.MemoryInfo().also {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
        }.totalMem
        // The threshold is 512 * 1024 * 1024 = 536,870,912 bytes. This fits in an Int and widens
        // for the comparison with the Long totalMem. A 3 GB device reports about 3072 MB and is
        // not flagged.
        if (deviceMemory < 512 * 1024 * 1024) { // Menos de 512MB
            suspiciousIndicators.add("Memoria total muy baja: ${deviceMemory / (1024 * 1024)}MB")
        }

        // Verificar proporción de memoria libre
        val memoryUsageRatio = freeMemory.toFloat() / totalMemory
        if (memoryUsageRatio > 0.95f) { // Más del 95% libre es sospechoso
            suspiciousIndicators.add("Demasiada memoria libre: ${(memoryUsageRatio * 100).toInt()}%")
        }

        // Verificar número de procesadores disponibles
        val availableProcessors = runtime.availableProcessors()
        // Only exactly one processor counts; any higher count passes.
        if (availableProcessors == 1) {
            suspiciousIndicators.add("Solo 1 procesador disponible")
        }

        // maxMemory appears only in this log and plays no part in the decision.
        Log.d(TAG, "Memoria - Max: ${maxMemory / (1024 * 1024)}MB, Total: ${totalMemory / (1024 * 1024)}MB")
        Log.d(TAG, "Procesadores disponibles: $availableProcessors")

        val isSuspicious = suspiciousIndicators.isNotEmpty()
        return EmulatorCheck(
            name = "Performance Indicators",
            isSuspicious = isSuspicious,
            indicators = suspiciousIndicators,
            description = "Verificación de indicadores de rendimiento del dispositivo"
        )
    }

    /**
     * Método privado para logging extendido de información del dispositivo
     */
    private fun logExtendedDeviceInfo() {
        // The whole method is diagnostic. Any exception from DeviceInfoCollector or a field access
        // is caught and logged as a warning, so it can never change the detection result that
        // follows.
        try {
            val deviceInfoCollector = DeviceInfoCollector(context)
            val deviceInfo = deviceInfoCollector.collectDeviceInfo()
            
            Log.d(TAG, "=== INFORMACIÓN EXTENDIDA DEL DISPOSITIVO ===")
            Log.d(TAG, "Build: ${deviceInfo.buildInfo.display} (${deviceInfo.buildInfo.id})")
            Log.d(TAG, "Board: ${deviceInfo.buildInfo.board}")
            Log.d(TAG, "Bootloader: ${deviceInfo.buildInfo.bootloader}")
            Log.d(TAG, "Tags: ${deviceInfo.buildInfo.tags}")
            Log.d(TAG, "Type: ${deviceInfo.buildInfo.type}")
            Log.d(TAG, "Security Patch: ${deviceInfo.buildInfo.securityPatch}")
            Log.d(TAG, "ABIs: ${deviceInfo.buildInfo.supportedAbis.joinToString(", ")}")
            Log.d(TAG, "64-bit ABIs: ${deviceInfo.buildInfo.supported64BitAbis.joinToString(", ")}")
            Log.d(TAG, "Display: ${deviceInfo.displayInfo.widthPixels}x${deviceInfo.displayInfo.heightPixels}, ${deviceInfo.displayInfo.densityDpi}dpi")
            Log.d(TAG, "Memory: ${deviceInfo.memoryInfo.totalMemoryMB}MB total, ${deviceInfo.memoryInfo.usedMemoryMB}MB used")
            Log.d(TAG, "CPU: ${deviceInfo.cpuInfo.processors} cores, ${deviceInfo.cpuInfo.architecture}")
            // The vendor line is skipped when the collector returns an empty vendor string.
            if (deviceInfo.cpuInfo.vendor.isNotEmpty()) {
                Log.d(TAG, "CPU Vendor: ${deviceInfo.cpuInfo.vendor}")
            }
            Log.d(TAG, "Storage: ${deviceInfo.storageInfo.internalTotalGB}GB total")
            Log.d(TAG, "Radio: ${deviceInfo.systemInfo.radioVersion}")
            Log.d(TAG, "Locale: ${deviceInfo.localeInfo.language}_${deviceInfo.localeInfo.country}")
            Log.d(TAG, "===========================================")
        } catch (e: Exception) {
            Log.w(TAG, "Error logging extended device info: ${e.message}")
        }
    }
}
