package com.alnolix.visagesdk.utils.security

/**
 * Memory information for resource profiling
 */
data class MemoryInfo(
    val totalMemoryMB: Long = 0,
    val freeMemoryMB: Long = 0,
    val maxMemoryMB: Long = 0,
    val usedMemoryMB: Long = 0
)
