package com.alnolix.visagesdk.data.model.license

import com.google.gson.annotations.SerializedName

/**
 * Request model for license validation
 */
data class LicenseRequest(
  @SerializedName("license")
  val license: String,

  @SerializedName("origin")
  val origin: String = "android",

  @SerializedName("product")
  val product: String = "kyc",

  @SerializedName("product_version")
  val productVersion: String,

  @SerializedName("app_id")
  val appId: String,

  @SerializedName("metadata")
  val metadata: LicenseMetadata
)
