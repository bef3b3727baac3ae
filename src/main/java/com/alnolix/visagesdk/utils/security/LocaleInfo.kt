package com.alnolix.visagesdk.utils.security

/**
 * Locale information for complete device profiling
 */
data class LocaleInfo(
    val language: String = "",
    val country: String = "",
    val displayLanguage: String = "",
    val displayCountry: String = "",
    val timeZoneId: String = "",
    val timeZoneDisplayName: String = "",
    val isRtl: Boolean = false // Right-to-left layout
)
