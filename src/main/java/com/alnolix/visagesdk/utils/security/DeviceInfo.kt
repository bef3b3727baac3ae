/*
 * Groups seven device-info sections into one value; each defaults to its no-argument constructor,
 * so DeviceInfo() builds every section itself.
 */
package com.alnolix.visagesdk.utils.security

data class DeviceInfo(
    val buildInfo: BuildInfo = BuildInfo(),
    val displayInfo: DisplayInfo = DisplayInfo(),
    val memoryInfo: MemoryInfo = MemoryInfo(),
    val storageInfo: StorageInfo = StorageInfo(),
    val cpuInfo: CPUInfo = CPUInfo(),
    val systemInfo: SystemInfo = SystemInfo(),
    val localeInfo: LocaleInfo = LocaleInfo()
)
