/*
 * Holds internal total and available storage as Long gigabyte counts, plus an external-storage
 * flag.
 */
package com.alnolix.visagesdk.utils.security

data class StorageInfo(
    val internalTotalGB: Long = 0L,
    val internalAvailableGB: Long = 0L,
    val hasExternalStorage: Boolean = false
)
