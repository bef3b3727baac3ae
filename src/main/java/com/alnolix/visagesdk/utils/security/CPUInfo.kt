/*
 * Immutable processor record; unset fields default to zero or empty strings.
 */
package com.alnolix.visagesdk.utils.security

data class CPUInfo(
    val processors: Int = 0,
    val architecture: String = "",
    val vendor: String = "",
    val features: String = "",
    val kernelVersion: String = ""
)
