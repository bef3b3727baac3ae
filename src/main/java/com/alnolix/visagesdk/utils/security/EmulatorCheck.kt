package com.alnolix.visagesdk.utils.security

/**
 * One named check: isSuspicious is its verdict, indicators its supporting evidence.
 */
data class EmulatorCheck(
    val name: String,
    val isSuspicious: Boolean,
    val indicators: List<String>,
    val description: String
)
