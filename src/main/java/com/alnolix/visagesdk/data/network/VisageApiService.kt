/*
 * Declares one Retrofit call that posts a license request and returns the raw HTTP response for
 * callers to inspect.
 */
package com.alnolix.visagesdk.data.network

import com.alnolix.visagesdk.data.model.license.LicenseRequest
import com.alnolix.visagesdk.data.model.license.LicenseResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface VisageApiService {

    @POST("api/v1/license/validate")
    suspend fun validateLicense(
        @Body request: LicenseRequest
    ): Response<LicenseResponse>
}
