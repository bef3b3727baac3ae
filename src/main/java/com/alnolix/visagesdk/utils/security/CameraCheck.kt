/*
 * Holds one named camera check's outcome: suspicion flag, detail lines, description.
 */
package com.alnolix.visagesdk.utils.security

data class CameraCheck(
    val checkName: String,
    val isSuspicious: Boolean,
    val details: List<String>,
    val description: String
)
