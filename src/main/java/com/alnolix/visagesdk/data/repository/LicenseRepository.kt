/*
 * Wraps the license endpoint in a Kotlin Result: it builds a fixed request around the given
 * license, calls the injected service, and turns error statuses, empty bodies and thrown
 * exceptions into failures, so callers get a failure value instead of an exception.
 */
package com.alnolix.visagesdk.data.repository

import android.util.Log
import com.alnolix.visagesdk.data.model.license.LicenseMetadata
import com.alnolix.visagesdk.data.model.license.LicenseRequest
import com.alnolix.visagesdk.data.model.license.LicenseResponse
import com.alnolix.visagesdk.data.network.VisageApiService
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LicenseRepository @Inject constructor(
    private val apiService: VisageApiService
) {
    companion object {
        private const val TAG = "LicenseRepository"
    }

    /**
     * 라이센스를 검증하고 세션 정보를 가져옵니다.
     * @param license 클라이언트에서 입력받은 라이센스
     */
    suspend fun validateLicense(license: String): Result<LicenseResponse> {
        return try {
            // Only the first and last four characters are logged; a license shorter than eight
            // characters makes the two parts overlap, so it appears whole.
            Log.d(TAG, "Validating license: ${license.take(4)}...${license.takeLast(4)}")

            // The top-level productVersion is left empty while the metadata carries the version
            // string.
            val request = LicenseRequest(
                license = license,
                origin = "android",
                productVersion = "",
                appId = "com.alnolix.visagesdk",
                metadata = LicenseMetadata(ip = null, sdkVersion = "1.2.0-beta.3")
            )

            val response = apiService.validateLicense(request)

            // A successful status with a null body still counts as a failure, so the non-null
            // assertion below cannot throw.
            if (response.isSuccessful && response.body() != null) {
                val licenseResponse = response.body()!!
                Log.d(TAG, "License validated successfully - Session ID: ${licenseResponse.sessionId}")
                Result.success(licenseResponse)
            } else {
                val errorMessage = "License validation failed: HTTP ${response.code()}"
                Log.e(TAG, errorMessage)
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            // Network and parsing errors thrown by the call end here and are returned as the
            // failure, keeping the original exception.
            Log.e(TAG, "License validation error: ${e.message}", e)
            Result.failure(e)
        }
    }
}
