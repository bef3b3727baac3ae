/*
 * Checks a license key locally before handing its validation to the repository.
 */
package com.alnolix.visagesdk.domain

import com.alnolix.visagesdk.data.model.license.LicenseResponse
import com.alnolix.visagesdk.data.repository.LicenseRepository

import javax.inject.Inject

class LicenseUseCase @Inject constructor(private val repository: LicenseRepository) {
    suspend fun validateLicense(license: String): Result<LicenseResponse> {
        // Whitespace-only keys such as "  " count as blank and fail without a repository call.
        if (license.isBlank()) {
            return Result.failure(IllegalArgumentException("License cannot be empty"))
        }
        return repository.validateLicense(license)
    }
}
