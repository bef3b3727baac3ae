/*
 * Bundles device and system identification values into one immutable record whose generated equals
 * and hashCode compare every field, so two snapshots match only when all values agree.
 */
package com.alnolix.visagesdk.utils.security

/**
 * Each parameter has a default, so absent values read as an empty string, zero or an empty list,
 * never null.
 */
data class BuildInfo(
    val manufacturer: String = "",
    val model: String = "",
    val device: String = "",
    val product: String = "",
    val brand: String = "",
    val hardware: String = "",
    val board: String = "",
    val display: String = "",
    val fingerprint: String = "",
    val id: String = "",
    val bootloader: String = "",
    val tags: String = "",
    val type: String = "",
    val user: String = "",
    val host: String = "",
    val time: Long = 0,
    val sdkInt: Int = 0,
    val release: String = "",
    val codename: String = "",
    val incremental: String = "",
    val securityPatch: String = "",

    val supportedAbis: List<String> = emptyList(),
    val supported32BitAbis: List<String> = emptyList(),
    val supported64BitAbis: List<String> = emptyList()
)
