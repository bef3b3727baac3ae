/*
 * Resolves the API base URL in three steps: a value stored under "api_base_url" in the
 * "visage_sdk_prefs" shared preferences, then "api.base.url" from a local.properties asset, then
 * the QA constant. The asset is read once, when the singleton is built, but the preferences are
 * read on every call, so a URL saved later takes effect on the next lookup. getCurrentProfile maps
 * that URL back to a profile name by exact match.
 */
package com.alnolix.visagesdk.utils

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Properties
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProfileManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
  
  companion object {
      const val PROFILE_PRODUCTION = "Production"
      const val PROFILE_QA = "QA"
      const val PROFILE_SANDBOX = "Sandbox"
      const val PROFILE_DEV = "Dev"
      
      // URLs
      private const val URL_PRODUCTION = "https://services.api.sdkvendor.example/"
      private const val URL_QA = "https://api.qa.sdkvendor.example/"
      private const val URL_SANDBOX = "https://sandbox.api.sdkvendor.example/"
      private const val URL_DEV = "https://api.dev.sdkvendor.example/"
      private const val DEFAULT_PROFILE = "QA"
  }
  
  
  /**
   * Filled only by the init block; if the asset cannot be opened, it stays empty and every
   * property lookup uses its fallback.
   */
  private val properties = Properties()
  
  init {
      loadProperties()
  }
  
  private fun loadProperties() {
      try {
          val inputStream = context.assets.open("local.properties")
          inputStream.use { properties.load(it) }
          android.util.Log.d("ProfileManager", "✅ Properties loaded successfully")
      } catch (e: Exception) {
          android.util.Log.w("ProfileManager", "⚠️ Could not load local.properties, using defaults: ${e.message}")
      }
  }
  
  fun getCurrentBaseUrl(): String {
      // Prioridad 1: Leer desde SharedPreferences del SDK
      val sharedPrefs = context.getSharedPreferences("visage_sdk_prefs", Context.MODE_PRIVATE)
      val urlFromSDK = sharedPrefs.getString("api_base_url", null)
      
      // A stored value that is empty or only whitespace counts as absent and falls through to the
      // properties.
      if (!urlFromSDK.isNullOrBlank()) {
          android.util.Log.d("ProfileManager", "🌍 Using base URL from SDK SharedPrefs: $urlFromSDK")
          return urlFromSDK
      }
      
      // Prioridad 2: Si no está en SharedPrefs, loguear aviso
      android.util.Log.w("ProfileManager", "⚠️ No URL found in SharedPrefs!")
      
      // Fallback: properties
      val urlFromProperties = properties.getProperty("api.base.url")
      if (!urlFromProperties.isNullOrBlank()) {
          android.util.Log.d("ProfileManager", "Using base URL from properties: $urlFromProperties")
          return urlFromProperties
      }
      
      // Fallback final
      val defaultUrl = URL_QA
      android.util.Log.d("ProfileManager", "Using default base URL: $defaultUrl")
      return defaultUrl
  }
  
  fun getCurrentProfile(): String {
      val url = getCurrentBaseUrl()
      // This is an exact string match, so a stored URL that differs from a constant only by its
      // trailing slash yields DEFAULT_PROFILE, which is "QA".
      return when (url) {
          URL_PRODUCTION -> PROFILE_PRODUCTION
          URL_QA -> PROFILE_QA
          URL_SANDBOX -> PROFILE_SANDBOX
          URL_DEV -> PROFILE_DEV
          else -> DEFAULT_PROFILE
      }
  }
  
  fun getOtelCollectorEndpoint(): String {
      // Unlike the base URL, this value never consults the shared preferences.
      return properties.getProperty("otel.collector.endpoint", "https://collector.sdkvendor.example")
  }
  
  fun getAvailableProfiles(): List<String> {
      return listOf(PROFILE_PRODUCTION, PROFILE_QA, PROFILE_SANDBOX, PROFILE_DEV)
  }
}
