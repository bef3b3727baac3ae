/*
 * Checks how ProfileManager picks its base URL, collector endpoint and profile from three sources:
 * the base URL preference, a local.properties asset and built-in defaults. context() wraps the app
 * context with a mocked AssetManager. That mock either serves the given properties text or throws
 * FileNotFoundException as if the asset were absent. The preference is written to the same file
 * and key that the SDK reads.
 */
package com.alnolix.visagesdk.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetManager
import androidx.test.core.app.ApplicationProvider
import com.alnolix.visagesdk.AppTest
import java.io.FileNotFoundException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.Mockito.`when`
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileManagerTest : AppTest() {

    private val app = ApplicationProvider.getApplicationContext<Context>()

    /** The app's context, with a local.properties asset when one is given. */
    private fun context(localProperties: String?): Context {
        // Only open("local.properties") is stubbed, so other asset calls get Mockito's default
        // answers.
        val assets = mock(AssetManager::class.java)
        if (localProperties != null) {
            `when`(assets.open("local.properties")).thenReturn(localProperties.byteInputStream())
        } else {
            `when`(assets.open("local.properties")).thenThrow(FileNotFoundException("local.properties"))
        }
        // ContextWrapper forwards everything else, shared preferences included, to the app
        // context.
        return object : ContextWrapper(app) {
            override fun getAssets() = assets
        }
    }

    private fun setBaseUrl(url: String) {
        app.getSharedPreferences("visage_sdk_prefs", Context.MODE_PRIVATE).edit().putString("api_base_url", url).commit()
    }

    @Test
    fun baseUrlComesFromTheSettingThenLocalPropertiesThenQa() {
        val properties = "api.base.url=https://props.example/\notel.collector.endpoint=http://127.0.0.1:4317\n"
        // With no preference and no asset, the QA URL is returned.
        assertEquals("https://api.qa.sdkvendor.example/", ProfileManager(context(null)).getCurrentBaseUrl())
        assertEquals("https://props.example/", ProfileManager(context(properties)).getCurrentBaseUrl())
        // A preference of two spaces counts as unset, and the properties value is used.
        setBaseUrl("  ")
        assertEquals("https://props.example/", ProfileManager(context(properties)).getCurrentBaseUrl())
        setBaseUrl("http://127.0.0.1:8089/")
        // A non-blank preference wins over the properties file.
        assertEquals("http://127.0.0.1:8089/", ProfileManager(context(properties)).getCurrentBaseUrl())

        assertEquals("http://127.0.0.1:4317", ProfileManager(context(properties)).getOtelCollectorEndpoint())
        // When the asset is missing, the collector endpoint falls back to its own default.
        assertEquals("https://collector.sdkvendor.example", ProfileManager(context(null)).getOtelCollectorEndpoint())
    }

    @Test
    fun profileFollowsTheBaseUrl() {
        val expected = mapOf(
            "https://services.api.sdkvendor.example/" to ProfileManager.PROFILE_PRODUCTION,
            "https://api.qa.sdkvendor.example/" to ProfileManager.PROFILE_QA,
            "https://sandbox.api.sdkvendor.example/" to ProfileManager.PROFILE_SANDBOX,
            "https://api.dev.sdkvendor.example/" to ProfileManager.PROFILE_DEV,
            "https://api.dev.sdkvendor.example" to ProfileManager.PROFILE_QA,
        )
        for ((url, profile) in expected) {
            setBaseUrl(url)
            // The URL is the assertion message, which identifies the failing entry. This
            // ProfileManager uses the real app assets.
            assertEquals(url, profile, ProfileManager(app).getCurrentProfile())
        }
    }
}
