package com.alnolix.visagesdk.utils

/**
 * A face box in the coordinates of the analysed frame, with its centre.
 */
data class FaceDimensions(
    val centerX: Float,
    val centerY: Float,
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float
)
