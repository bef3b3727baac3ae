/*
 * Holds a virtual-camera verdict with a Float suspicion score, the CameraCheck list and a
 * suspicious-check count.
 */
package com.alnolix.visagesdk.utils.security

data class VirtualCameraDetectionResult(
    val isVirtual: Boolean,
    val suspicionScore: Float,
    val checks: List<CameraCheck>,
    val suspiciousCount: Int
)
