package com.alnolix.visagesdk.utils.security

/**
 * One named check: isSuspicious is its verdict, details its supporting evidence.
 */
data class EmulatorCheck(
    val name: String,
    val isSuspicious: Boolean,
    val details: List<String>,
    val description: String
)
