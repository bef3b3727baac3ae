/*
 * Groups Java vendor and version, OS name, version and architecture, and radio version as strings.
 */
package com.alnolix.visagesdk.utils.security

data class SystemInfo(
    val javaVendor: String = "",
    val javaVersion: String = "",
    val osName: String = "",
    val osVersion: String = "",
    val osArch: String = "",
    val radioVersion: String = ""
)
