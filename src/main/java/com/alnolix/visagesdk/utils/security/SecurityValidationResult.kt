/*
 * Holds a security decision with its status, score, confidence and reason, plus optional emulator
 * and virtual-camera detection results.
 */
package com.alnolix.visagesdk.utils.security

data class SecurityValidationResult(
    val isAllowed: Boolean,
    val validationStatus: SecurityStatus,
    val finalScore: Float,
    val confidence: Float,
    val reason: String,
    val emulatorDetectionResult: EmulatorDetectionResult?,
    val virtualCameraDetectionResult: VirtualCameraDetectionResult?
)
