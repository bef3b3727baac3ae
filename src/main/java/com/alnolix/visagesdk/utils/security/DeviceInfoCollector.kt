/*
 * Gathers a snapshot of the device's build, display, memory, storage, CPU, runtime and locale
 * data, and can render it as a plain-text report. The public collectDeviceInfo calls one private
 * collector per section and bundles their results into a DeviceInfo. generateReport calls
 * collectDeviceInfo afresh each time and prints the sections in a fixed order. The display and
 * storage collectors catch exceptions, log a warning and return a value built with no arguments,
 * and the CPU collector keeps empty strings. The only state held is the Context used for system
 * services and resources.
 */
package com.alnolix.visagesdk.utils.security

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Collector de información del dispositivo.
 * 
 * Recopila información técnica del dispositivo como:
 * - Información del hardware (modelo, fabricante, características)
 * - Información del sistema (versión Android, build info)
 * - Información de pantalla (resolución, densidad)
 * - Información de memoria y almacenamiento
 * - Información de CPU y arquitectura
 */
class DeviceInfoCollector(private val context: Context) {

    companion object {
        /**
         * Tag for every debug and warning log line written by this class.
         */
        private const val TAG = "DeviceInfoCollector"
    }

    /**
     * Recolecta toda la información del dispositivo.
     */
    fun collectDeviceInfo(): DeviceInfo {
        Log.d(TAG, "Recolectando información del dispositivo...")
        
        // Values are read live on each call with no caching, so two calls can differ in heap,
        // storage, orientation or locale. The build, memory, system and locale collectors have no
        // try block, so an exception from them reaches the caller.
        return DeviceInfo(
            buildInfo = collectBuildInfo(),
            displayInfo = collectDisplayInfo(),
            memoryInfo = collectMemoryInfo(),
            storageInfo = collectStorageInfo(),
            cpuInfo = collectCPUInfo(),
            systemInfo = collectSystemInfo(),
            localeInfo = collectLocaleInfo()
        )
    }

    /**
     * Copies Build and Build.VERSION constants, which are fixed for the running system image, so
     * this section does not change between calls.
     */
    private fun collectBuildInfo(): BuildInfo {
        return BuildInfo(
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            device = Build.DEVICE,
            product = Build.PRODUCT,
            brand = Build.BRAND,
            hardware = Build.HARDWARE,
            board = Build.BOARD,
            display = Build.DISPLAY,
            fingerprint = Build.FINGERPRINT,
            id = Build.ID,
            bootloader = Build.BOOTLOADER,
            tags = Build.TAGS,
            type = Build.TYPE,
            user = Build.USER,
            host = Build.HOST,
            time = Build.TIME,
            sdkInt = Build.VERSION.SDK_INT,
            release = Build.VERSION.RELEASE,
            codename = Build.VERSION.CODENAME,
            incremental = Build.VERSION.INCREMENTAL,
            securityPatch = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // SECURITY_PATCH exists only from API 23 (M); older releases report the text N/A
                // instead.
                Build.VERSION.SECURITY_PATCH
            } else "N/A",
            supportedAbis = Build.SUPPORTED_ABIS.toList(),
            supported32BitAbis = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The 32- and 64-bit ABI arrays are read only from API 21 (Lollipop); below it
                // both lists are empty, while supportedAbis is read with no version check.
                Build.SUPPORTED_32_BIT_ABIS.toList()
            } else emptyList(),
            supported64BitAbis = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Build.SUPPORTED_64_BIT_ABIS.toList()
            } else emptyList()
        )
    }

    private fun collectDisplayInfo(): DisplayInfo {
        return try {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()
            // getMetrics fills the passed DisplayMetrics in place, so the object must exist before
            // this call and be read only after it.
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            
            // Configuration supplies the dp-based sizes, size category and orientation, while
            // DisplayMetrics supplies raw pixels and densities.
            val configuration = context.resources.configuration
            
            // Orientation has two outcomes here: any value other than ORIENTATION_PORTRAIT,
            // including an undefined orientation, is reported as landscape.
            DisplayInfo(
                widthPixels = displayMetrics.widthPixels,
                heightPixels = displayMetrics.heightPixels,
                densityDpi = displayMetrics.densityDpi,
                density = displayMetrics.density,
                scaledDensity = displayMetrics.scaledDensity,
                xdpi = displayMetrics.xdpi,
                ydpi = displayMetrics.ydpi,
                screenSize = getScreenSizeCategory(configuration),
                smallestScreenWidthDp = configuration.smallestScreenWidthDp,
                screenWidthDp = configuration.screenWidthDp,
                screenHeightDp = configuration.screenHeightDp,
                orientation = if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    "portrait"
                } else {
                    "landscape"
                }
            )
        } catch (e: Exception) {
            Log.w(TAG, "Error recolectando información de display: ${e.message}")
            // A failure anywhere above, such as the cast of the window service, yields a
            // DisplayInfo whose contents come from that class's defaults.
            DisplayInfo()
        }
    }

    /**
     * Describes the Java heap of this app process as Runtime sees it, not the device's physical
     * RAM.
     */
    private fun collectMemoryInfo(): MemoryInfo {
        val runtime = Runtime.getRuntime()
        val totalMemory = runtime.totalMemory()
        val freeMemory = runtime.freeMemory()
        // maxMemory is the ceiling the heap may grow to, totalMemory is what is reserved now, and
        // freeMemory is the unused part of that reservation.
        val maxMemory = runtime.maxMemory()
        
        // Each byte count is integer-divided by 1,048,576 and truncated. Used is taken from the
        // raw byte difference before dividing, so with total 10.5 MB and free 0.6 MB it shows 9
        // MB, while total minus free in MB would be 10 minus 0.
        return MemoryInfo(
            totalMemoryMB = totalMemory / (1024 * 1024),
            freeMemoryMB = freeMemory / (1024 * 1024),
            maxMemoryMB = maxMemory / (1024 * 1024),
            usedMemoryMB = (totalMemory - freeMemory) / (1024 * 1024)
        )
    }

    private fun collectStorageInfo(): StorageInfo {
        return try {
            val dataDir = Environment.getDataDirectory()
            // StatFs reads the file system that holds the data directory.
            val stat = StatFs(dataDir.path)
            
            // The Long block getters keep the product in 64 bits; available counts only blocks
            // usable by applications, so it can be lower than the free space.
            val totalBytes = stat.blockCountLong * stat.blockSizeLong
            val availableBytes = stat.availableBlocksLong * stat.blockSizeLong
            
            // 1024 cubed is 1,073,741,824, which fits in Int, and dividing the Long byte count
            // truncates to whole GB, so 63.9 GB shows as 63 and anything under 1 GB as 0. Only the
            // MEDIA_MOUNTED state counts as external storage, so a read-only mount reports false.
            StorageInfo(
                internalTotalGB = totalBytes / (1024 * 1024 * 1024),
                internalAvailableGB = availableBytes / (1024 * 1024 * 1024),
                hasExternalStorage = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
            )
        } catch (e: Exception) {
            Log.w(TAG, "Error recolectando información de almacenamiento: ${e.message}")
            // Any failure yields a StorageInfo whose contents come from that class's defaults.
            StorageInfo()
        }
    }

    private fun collectCPUInfo(): CPUInfo {
        val runtime = Runtime.getRuntime()
        val processors = runtime.availableProcessors()
        
        // Each field starts empty and stays empty if its file or pattern is missing; only
        // architecture gets a fallback below.
        var architecture = ""
        var vendor = ""
        var features = ""
        var kernelVersion = ""
        
        try {
            // Leer información de /proc/cpuinfo
            val cpuInfoFile = File("/proc/cpuinfo")
            if (cpuInfoFile.exists()) {
                // The whole file is read at once. When it lists several cores, Regex.find returns
                // only the first match, so each value comes from the first line that carries its
                // key.
                val cpuInfo = cpuInfoFile.readText()
                // The pattern takes the key, optional spaces, a colon, optional spaces, then the
                // rest of that line, since dot does not cross a newline: "Features\t: fp asimd"
                // gives "fp asimd". Matching is case-sensitive, so a lowercase "processor" line
                // does not match.
                architecture = Regex("Processor\\s*:\\s*(.+)").find(cpuInfo)?.groupValues?.get(1)?.trim() ?: ""
                // The implementer value is kept as the raw text after the colon, with no decoding.
                vendor = Regex("CPU implementer\\s*:\\s*(.+)").find(cpuInfo)?.groupValues?.get(1)?.trim() ?: ""
                features = Regex("Features\\s*:\\s*(.+)").find(cpuInfo)?.groupValues?.get(1)?.trim() ?: ""
            }
            
            // Leer versión del kernel
            val procVersion = File("/proc/version")
            if (procVersion.exists()) {
                // Keeps the whole trimmed line; the report later cuts it to 100 characters.
                kernelVersion = procVersion.readText().trim()
            }
            
        } catch (e: Exception) {
            // One try covers both reads, so an error while reading cpuinfo also skips the kernel
            // version read.
            Log.w(TAG, "Error leyendo /proc/cpuinfo o /proc/version: ${e.message}")
        }
        
        if (architecture.isEmpty()) {
            // When no Processor line was found, the JVM os.arch property is used, and "unknown" if
            // that is null.
            architecture = System.getProperty("os.arch") ?: "unknown"
        }
        
        return CPUInfo(
            processors = processors,
            architecture = architecture,
            vendor = vendor,
            features = features,
            kernelVersion = kernelVersion
        )
    }

    /**
     * JVM system properties that are missing become "unknown", and a null radio version does too.
     */
    private fun collectSystemInfo(): SystemInfo {
        return SystemInfo(
            javaVendor = System.getProperty("java.vendor") ?: "unknown",
            javaVersion = System.getProperty("java.version") ?: "unknown",
            osName = System.getProperty("os.name") ?: "unknown",
            osVersion = System.getProperty("os.version") ?: "unknown",
            osArch = System.getProperty("os.arch") ?: "unknown",
            radioVersion = Build.getRadioVersion() ?: "unknown"
        )
    }

    /**
     * Uses the process-wide default Locale and TimeZone; the display names are rendered in the
     * default locale's language.
     */
    private fun collectLocaleInfo(): LocaleInfo {
        val locale = Locale.getDefault()
        val timeZone = TimeZone.getDefault()
        val configuration = context.resources.configuration
        
        return LocaleInfo(
            language = locale.language,
            country = locale.country,
            displayLanguage = locale.displayLanguage,
            displayCountry = locale.displayCountry,
            timeZoneId = timeZone.id,
            timeZoneDisplayName = timeZone.displayName,
            isRtl = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Layout direction exists only from API 17; below it RTL is always reported false.
                configuration.layoutDirection == android.util.LayoutDirection.RTL
            } else false
        )
    }

    private fun getScreenSizeCategory(configuration: Configuration): String {
        // The mask keeps only the size bits of screenLayout, so other layout flags do not affect
        // the match; an undefined size or any unlisted value gives "unknown".
        return when (configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) {
            Configuration.SCREENLAYOUT_SIZE_SMALL -> "small"
            Configuration.SCREENLAYOUT_SIZE_NORMAL -> "normal"
            Configuration.SCREENLAYOUT_SIZE_LARGE -> "large"
            Configuration.SCREENLAYOUT_SIZE_XLARGE -> "xlarge"
            else -> "unknown"
        }
    }

    /**
     * Genera un reporte detallado de la información del dispositivo.
     */
    fun generateReport(): String {
        // Each report collects a fresh snapshot rather than reusing an earlier DeviceInfo.
        val deviceInfo = collectDeviceInfo()
        val report = StringBuilder()
        
        report.appendLine("=== INFORMACIÓN DEL DISPOSITIVO ===")
        report.appendLine()
        
        // Build Info
        report.appendLine("BUILD INFORMATION:")
        report.appendLine("  Manufacturer: ${deviceInfo.buildInfo.manufacturer}")
        report.appendLine("  Model: ${deviceInfo.buildInfo.model}")
        report.appendLine("  Device: ${deviceInfo.buildInfo.device}")
        report.appendLine("  Product: ${deviceInfo.buildInfo.product}")
        report.appendLine("  Brand: ${deviceInfo.buildInfo.brand}")
        report.appendLine("  Hardware: ${deviceInfo.buildInfo.hardware}")
        report.appendLine("  Board: ${deviceInfo.buildInfo.board}")
        report.appendLine("  Display: ${deviceInfo.buildInfo.display}")
        report.appendLine("  Fingerprint: ${deviceInfo.buildInfo.fingerprint}")
        report.appendLine("  ID: ${deviceInfo.buildInfo.id}")
        report.appendLine("  Bootloader: ${deviceInfo.buildInfo.bootloader}")
        report.appendLine("  Tags: ${deviceInfo.buildInfo.tags}")
        report.appendLine("  Type: ${deviceInfo.buildInfo.type}")
        // Build.TIME is milliseconds since the epoch, as Date expects; this SimpleDateFormat uses
        // the default locale and time zone, so the same build time can print differently across
        // device settings.
        report.appendLine("  Build Time: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(deviceInfo.buildInfo.time))}")
        report.appendLine()
        
        // Version Info
        report.appendLine("ANDROID VERSION:")
        report.appendLine("  SDK: ${deviceInfo.buildInfo.sdkInt}")
        report.appendLine("  Release: ${deviceInfo.buildInfo.release}")
        report.appendLine("  Codename: ${deviceInfo.buildInfo.codename}")
        report.appendLine("  Incremental: ${deviceInfo.buildInfo.incremental}")
        report.appendLine("  Security Patch: ${deviceInfo.buildInfo.securityPatch}")
        report.appendLine()
        
        // Supported ABIs
        report.appendLine("SUPPORTED ABIs:")
        // joinToString on an empty list gives empty text, so below Lollipop the 32-bit and 64-bit
        // lines end after the label.
        report.appendLine("  All: ${deviceInfo.buildInfo.supportedAbis.joinToString(", ")}")
        report.appendLine("  32-bit: ${deviceInfo.buildInfo.supported32BitAbis.joinToString(", ")}")
        report.appendLine("  64-bit: ${deviceInfo.buildInfo.supported64BitAbis.joinToString(", ")}")
        report.appendLine()
        
        // Display Info
        report.appendLine("DISPLAY:")
        report.appendLine("  Resolution: ${deviceInfo.displayInfo.widthPixels}x${deviceInfo.displayInfo.heightPixels}")
        // Prints the density bucket and the scale factor, e.g. 420 dpi (2.625), since 420 / 160 =
        // 2.625.
        report.appendLine("  Density: ${deviceInfo.displayInfo.densityDpi} dpi (${deviceInfo.displayInfo.density})")
        report.appendLine("  Physical DPI: ${deviceInfo.displayInfo.xdpi} x ${deviceInfo.displayInfo.ydpi}")
        report.appendLine("  Screen Size: ${deviceInfo.displayInfo.screenSize}")
        report.appendLine("  Smallest Width: ${deviceInfo.displayInfo.smallestScreenWidthDp} dp")
        report.appendLine("  Orientation: ${deviceInfo.displayInfo.orientation}")
        report.appendLine()
        
        // Memory Info
        report.appendLine("MEMORY:")
        // These are the truncated whole-MB heap figures from collectMemoryInfo.
        report.appendLine("  Total: ${deviceInfo.memoryInfo.totalMemoryMB} MB")
        report.appendLine("  Used: ${deviceInfo.memoryInfo.usedMemoryMB} MB")
        report.appendLine("  Free: ${deviceInfo.memoryInfo.freeMemoryMB} MB")
        report.appendLine("  Max: ${deviceInfo.memoryInfo.maxMemoryMB} MB")
        report.appendLine()
        
        // Storage Info
        report.appendLine("STORAGE:")
        // Shows 0 GB when storage collection failed and the defaults hold zero, or when the
        // partition is under 1 GB.
        report.appendLine("  Internal Total: ${deviceInfo.storageInfo.internalTotalGB} GB")
        report.appendLine("  Internal Available: ${deviceInfo.storageInfo.internalAvailableGB} GB")
        report.appendLine("  External Storage: ${if (deviceInfo.storageInfo.hasExternalStorage) "Available" else "Not available"}")
        report.appendLine()
        
        // CPU Info
        report.appendLine("CPU:")
        report.appendLine("  Processors: ${deviceInfo.cpuInfo.processors}")
        report.appendLine("  Architecture: ${deviceInfo.cpuInfo.architecture}")
        report.appendLine("  Vendor: ${deviceInfo.cpuInfo.vendor}")
        // Features and Kernel lines are left out when empty, while Architecture and Vendor print
        // even when their value is empty.
        if (deviceInfo.cpuInfo.features.isNotEmpty()) {
            report.appendLine("  Features: ${deviceInfo.cpuInfo.features}")
        }
        if (deviceInfo.cpuInfo.kernelVersion.isNotEmpty()) {
            // take(100) keeps at most the first 100 characters; shorter strings pass through
            // unchanged.
            report.appendLine("  Kernel: ${deviceInfo.cpuInfo.kernelVersion.take(100)}")
        }
        report.appendLine()
        
        // System Info
        report.appendLine("SYSTEM:")
        report.appendLine("  Java Vendor: ${deviceInfo.systemInfo.javaVendor}")
        report.appendLine("  Java Version: ${deviceInfo.systemInfo.javaVersion}")
        report.appendLine("  OS: ${deviceInfo.systemInfo.osName} ${deviceInfo.systemInfo.osVersion}")
        report.appendLine("  Radio: ${deviceInfo.systemInfo.radioVersion}")
        report.appendLine()
        
        // Locale Info
        report.appendLine("LOCALE:")
        report.appendLine("  Language: ${deviceInfo.localeInfo.displayLanguage} (${deviceInfo.localeInfo.language})")
        report.appendLine("  Country: ${deviceInfo.localeInfo.displayCountry} (${deviceInfo.localeInfo.country})")
        report.appendLine("  Timezone: ${deviceInfo.localeInfo.timeZoneDisplayName} (${deviceInfo.localeInfo.timeZoneId})")
        report.appendLine("  RTL: ${deviceInfo.localeInfo.isRtl}")
        report.appendLine()
        
        report.appendLine("=== FIN DE LA INFORMACIÓN ===")
        
        // appendLine adds a newline after every line, so the returned text ends with one after the
        // closing banner.
        return report.toString()
    }
}
