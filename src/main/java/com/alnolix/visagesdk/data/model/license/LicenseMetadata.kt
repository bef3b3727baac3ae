package com.alnolix.visagesdk.data.model.license

import com.google.gson.annotations.SerializedName

/**
 * Metadata for license request
 */
data class LicenseMetadata(
  @SerializedName("ip")
  val ip: String? = null,

  @SerializedName("sdk_version")
  val sdkVersion: String
)
