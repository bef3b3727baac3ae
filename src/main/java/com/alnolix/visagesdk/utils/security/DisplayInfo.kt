/*
 * Carries a snapshot of screen metrics as plain immutable values.
 */
package com.alnolix.visagesdk.utils.security

/**
 * Every property has a default, so DisplayInfo() yields zeros and empty strings.
 */
data class DisplayInfo(
    val widthPixels: Int = 0,
    val heightPixels: Int = 0,
    val densityDpi: Int = 0,
    val density: Float = 0f,
    val scaledDensity: Float = 0f,
    val xdpi: Float = 0f,
    val ydpi: Float = 0f,
    val screenSize: String = "",
    val smallestScreenWidthDp: Int = 0,
    val screenWidthDp: Int = 0,
    val screenHeightDp: Int = 0,
    val orientation: String = ""
)
