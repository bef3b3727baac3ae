/*
 * Runs the licence check screen against a local MockWebServer whose URL is written into the SDK's
 * preferences before each test, so the activity's HTTP call lands there. validate() initialises
 * the SDK with a licence, launches the activity, waits until it finishes and requires a cancelled
 * result. failure() then reads the error extra and checks that it is also the text shown on
 * screen. The cases cover a 403 refusal with its request body and log output, a blank licence, a
 * bodyless 204, a closed port, and traceparent headers from the shared OkHttp client.
 */
package com.alnolix.visagesdk.ui.view

import android.app.Activity
import android.content.Context
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.alnolix.visagesdk.AppTest
import com.alnolix.visagesdk.R
import com.alnolix.visagesdk.di.NetworkModule
import com.alnolix.visagesdk.utils.Constants
import com.google.gson.JsonParser
import io.opentelemetry.sdk.trace.SdkTracerProvider
import io.opentelemetry.sdk.trace.export.SimpleSpanProcessor
import io.opentelemetry.sdk.trace.export.SpanExporter
import java.net.ServerSocket
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The licence server here is a local one that refuses, reached through the base URL setting. */
@RunWith(RobolectricTestRunner::class)
class ValidationLicenseActivityTest : AppTest() {

    /**
     * One server per test instance, started in startServer and closed in stopServer.
     */
    private val server = MockWebServer()

    /**
     * Uses the preference file and key that the SDK reads for its base URL. commit() writes
     * synchronously, so the value is in place before the activity starts.
     */
    private fun setBaseUrl(url: String) {
        ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("visage_sdk_prefs", Context.MODE_PRIVATE)
            .edit().putString("api_base_url", url).commit()
    }

    @Before
    fun startServer() {
        server.start()
        // url("/") gives the server root with a trailing slash, against which paths such as
        // /api/v1/license/validate resolve.
        setBaseUrl(server.url("/").toString())
    }

    @After
    fun stopServer() = server.close()

    private fun validate(license: String): ValidationLicenseActivity {
        VisageSDK.initialize(license)
        val activity = Robolectric.buildActivity(ValidationLicenseActivity::class.java).setup().get()
        // The validation finishes the activity only after its call completes, so the test waits
        // for isFinishing before reading the result.
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        return activity
    }

    private fun failure(activity: Activity): String {
        // The !! makes a missing error extra fail the test at once.
        val message = shadowOf(activity).resultIntent.getStringExtra(Constants.EXTRA_ERROR_MESSAGE)!!
        assertEquals(message, activity.findViewById<TextView>(R.id.tvDescription).text.toString())
        return message
    }

    @Test
    fun refusedLicenseEndsCanceledWithTheFailureOnScreen() {
        // The JSON body is not expected in the message; only the status code, 403, appears in it.
        server.enqueue(MockResponse(code = 403, body = "{\"error\":\"license_refused\"}"))
        val logged = StringBuilder()
        // Collects every java.util.logging message, so the test can inspect what the HTTP logging
        // wrote.
        val logHandler = object : Handler() {
            override fun publish(record: LogRecord) { logged.appendLine(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        // Attached to the root logger so that records from loggers which propagate reach it. It is
        // removed in finally, so it is not left behind if validate throws.
        Logger.getLogger("").addHandler(logHandler)

        val activity = try { validate("LICENSE-1234") } finally { Logger.getLogger("").removeHandler(logHandler) }

        assertEquals("License validation failed: HTTP 403", failure(activity))
        assertEquals(activity.getString(R.string.license_refused), activity.findViewById<TextView>(R.id.tvStatus).text.toString())
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("/api/v1/license/validate", request.url.encodedPath)
        // The recorded body must be JSON carrying the licence, origin, product, versions, app id
        // and a nested metadata.sdk_version.
        val json = JsonParser.parseString(request.body!!.utf8()).asJsonObject
        assertEquals("LICENSE-1234", json["license"].asString)
        assertEquals("android", json["origin"].asString)
        assertEquals("kyc", json["product"].asString)
        assertEquals(Constants.PRODUCT_VERSION, json["product_version"].asString)
        assertEquals(Constants.APPLICATION_ID, json["app_id"].asString)
        assertEquals(Constants.VERSION_NAME, json["metadata"].asJsonObject["sdk_version"].asString)
        // The HTTP log shows the call but not the licence in its body.
        assertTrue(logged.contains("--> POST ${server.url("/api/v1/license/validate")}"))
        assertFalse(logged.contains("LICENSE-1234"))
    }

    @Test
    fun blankLicenseFailsWithoutARequest() {
        // Three spaces count as blank. Validation fails before any network call, so the server
        // sees zero requests.
        assertEquals("License cannot be empty", failure(validate("   ")))
        assertEquals(0, server.requestCount)
    }

    @Test
    fun successWithoutABodyFails() {
        // A 2xx status with no body is still reported as a failure, with its code of 204.
        server.enqueue(MockResponse(code = 204))
        assertEquals("License validation failed: HTTP 204", failure(validate("LICENSE-1234")))
    }

    @Test
    fun unreachableServerFails() {
        // Binds an ephemeral port and closes it at once, leaving a port with no listener. The
        // connection error must name that port.
        val closedPort = ServerSocket(0).use { it.localPort }
        setBaseUrl("http://127.0.0.1:$closedPort/")
        assertTrue(failure(validate("LICENSE-1234")).contains("$closedPort"))
    }

    @Test
    fun requestsCarryTraceparentOnlyInsideAValidSpan() {
        // The client is taken straight from NetworkModule, with no activity involved. Two
        // responses are queued, one for each call.
        val client = NetworkModule.provideOkHttpClient()
        server.enqueue(MockResponse(code = 200))
        server.enqueue(MockResponse(code = 200))
        // With no span current, this request should carry no traceparent.
        client.newCall(Request(server.url("/outside"))).execute().close()
        // composite() with no exporters sends spans nowhere; the provider only serves to create
        // real spans with a valid context.
        val tracing = SdkTracerProvider.builder()
            .addSpanProcessor(SimpleSpanProcessor.create(SpanExporter.composite()))
            .build()
        val span = tracing.get("test").spanBuilder("call").startSpan()
        // makeCurrent puts the span in the context for the duration of the call, and use closes
        // that scope afterwards.
        span.makeCurrent().use { client.newCall(Request(server.url("/inside"))).execute().close() }
        span.end()

        // Requests are taken in arrival order, so the first is the one sent outside the span.
        assertNull(server.takeRequest().headers["traceparent"])
        val context = span.spanContext
        // The expected header is version 00, then the trace id, then the span id, then flags 01,
        // which marks the span as sampled.
        assertEquals("00-${context.traceId}-${context.spanId}-01", server.takeRequest().headers["traceparent"])
    }
}
