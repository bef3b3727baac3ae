/*
 * Bundles an overall emulator verdict with its score and the individual check results.
 */
package com.alnolix.visagesdk.utils.security

data class EmulatorDetectionResult(
    val isEmulator: Boolean,
    val suspicionScore: Float,
    val checks: List<EmulatorCheck>,
    val suspiciousCount: Int
)
