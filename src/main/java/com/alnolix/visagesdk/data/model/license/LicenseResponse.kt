package com.alnolix.visagesdk.data.model.license

import com.google.gson.annotations.SerializedName

/**
 * Response model for license validation
 */
data class LicenseResponse(
  @SerializedName("access_token")
  val accessToken: String,

  @SerializedName("token_type")
  val tokenType: String,

  @SerializedName("expires_at")
  val expiresAt: String,

  @SerializedName("session_id")
  val sessionId: String,

  @SerializedName("jti")
  val jti: String,

  @SerializedName("step")
  val step: Int,

  @SerializedName("license")
  val license: String
)
