/*
 * Checks TelemetryHelper and TelemetryConfig against a MockWebServer acting as an OTLP collector.
 * Spans are flushed from the app's SDK, and the collector's recorded request is checked for its
 * path, headers and span text. Other tests cover the disabled path, a span following a coroutine
 * across threads, the traceparent helpers and the rules of TelemetryConfig. Configuration is put
 * back after every test, because two of the tests change it.
 */
package com.alnolix.visagesdk.config

import androidx.test.core.app.ApplicationProvider
import com.alnolix.visagesdk.AppTest
import com.alnolix.visagesdk.JaakVisageSDKApp
import com.alnolix.visagesdk.utils.TelemetryHelper
import io.opentelemetry.api.trace.Span
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.Headers.Companion.headersOf
import okhttp3.Protocol
import okio.Buffer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Runs in a JVM of its own (see the build): TelemetryHelper binds its tracer to the SDK of the
 * first app that traces, so the collector configured here has to be the first and only one.
 */
@RunWith(RobolectricTestRunner::class)
class TelemetryTest : AppTest() {

    companion object {
        private const val KEY = "collector-key-1234"
        private const val SERVICE = "visage-test"
        private val collector = MockWebServer()

        /** A local OTLP/gRPC collector, configured before the first app starts. */
        @JvmStatic
        @BeforeClass
        fun startCollector() {
            // gRPC runs over HTTP/2; prior knowledge lets the exporter use it over plain http
            // without negotiation.
            collector.protocols = listOf(Protocol.H2_PRIOR_KNOWLEDGE)
            collector.dispatcher = object : Dispatcher() {
                // Every request gets the same successful gRPC reply: status 200, the grpc content
                // type, and grpc-status 0 sent as a trailer, which is where gRPC reports its
                // outcome.
                override fun dispatch(request: RecordedRequest) = MockResponse.Builder()
                    .code(200)
                    .addHeader("content-type", "application/grpc")
                    .body(Buffer().write(ByteArray(5))) // one empty gRPC message
                    .trailers(headersOf("grpc-status", "0"))
                    .build()
            }
            collector.start()
            // Configured after start, because the URL needs the port the server was given.
            configureCollector()
        }

        private fun configureCollector() =
            TelemetryConfig.configure(KEY, "http://127.0.0.1:${collector.port}", SERVICE)

        @JvmStatic
        @AfterClass
        fun stopCollector() = collector.close()
    }

    private val app = ApplicationProvider.getApplicationContext<JaakVisageSDKApp>()

    /**
     * configurationRules and the disabled test change TelemetryConfig; restoring it keeps later
     * tests exporting to this collector with KEY and SERVICE.
     */
    @After
    fun restoreConfiguration() = configureCollector()

    /** Exports what the app's SDK holds and returns the body of the collector's next request. */
    private fun exported(): Pair<RecordedRequest, String> {
        // forceFlush sends the spans the processor still holds, and join waits up to 10 seconds
        // for that export to finish.
        app.openTelemetrySdk.sdkTracerProvider.forceFlush().join(10, TimeUnit.SECONDS)
        // takeRequest returns null on timeout, so the !! fails the test when nothing reached the
        // collector.
        val request = collector.takeRequest(10, TimeUnit.SECONDS)!!
        // ISO-8859-1 maps every byte to exactly one char. The protobuf body can then be searched
        // for span names and attribute values as plain text.
        return request to request.body!!.string(Charsets.ISO_8859_1)
    }

    @Test
    fun spansReachTheConfiguredCollectorWithKeyAndServiceName() {
        TelemetryHelper.trace("telemetry_test.exported") { span -> span.setAttribute("marker", "m-42") }

        val (request, body) = exported()
        // The path is the OTLP trace export method. The headers must carry the configured key as a
        // bearer token and the service name.
        assertEquals("/opentelemetry.proto.collector.trace.v1.TraceService/Export", request.url.encodedPath)
        assertEquals("Bearer $KEY", request.headers["Authorization"])
        assertEquals(SERVICE, request.headers["X-Service-Name"])
        assertTrue(body.contains("telemetry_test.exported") && body.contains("m-42"))
    }

    @Test
    fun failureInsideATraceIsRecordedAndRethrown() {
        // trace must rethrow the block's own exception unchanged, and still export the span with
        // the exception's type and message.
        val thrown = assertThrows(IllegalStateException::class.java) {
            TelemetryHelper.trace<Unit>("telemetry_test.failing") { throw IllegalStateException("boom-17") }
        }
        assertEquals("boom-17", thrown.message)

        val (_, body) = exported()
        assertTrue(body.contains("telemetry_test.failing"))
        assertTrue(body.contains("IllegalStateException") && body.contains("boom-17"))
    }

    @Test
    fun disabledTelemetryRunsTheOperationOnAnInvalidSpan() {
        TelemetryConfig.disable()
        // The span is captured because trace returns the block's value, not the span.
        var seen: Span? = null
        assertEquals("done", TelemetryHelper.trace("telemetry_test.disabled") { span -> seen = span; "done" })
        assertFalse(seen!!.spanContext.isValid)
    }

    @Test
    fun asyncTraceFollowsTheCoroutineAcrossThreads() {
        val caller = Thread.currentThread()
        // use closes the executor's dispatcher when the block ends.
        Executors.newSingleThreadExecutor().asCoroutineDispatcher().use { other ->
            // Unconfined resumes on the thread that finished the switch, so the operation ends on `other`.
            runBlocking(Dispatchers.Unconfined) {
                TelemetryHelper.traceAsync("telemetry_test.async") { span ->
                    withContext(other) {}
                    // The block has moved to the executor thread, yet its span is still the
                    // current one. This shows that traceAsync carries the span with the coroutine
                    // rather than with the thread.
                    assertNotSame(caller, Thread.currentThread())
                    assertEquals(span.spanContext, Span.current().spanContext)
                }
            }
        }
        // After traceAsync returns, no span is left current on the calling thread.
        assertFalse(Span.current().spanContext.isValid)
    }

    @Test
    fun traceparentHelpersFollowTheCurrentSpan() {
        // Outside any span, the helpers return null.
        assertNull(TelemetryHelper.getTraceparentHeader())
        assertNull(TelemetryHelper.getCurrentTraceId())
        TelemetryHelper.trace("telemetry_test.current") { span ->
            val context = span.spanContext
            // The header follows W3C trace context: version 00, trace id, span id, and flags 01
            // for a sampled span.
            assertEquals("00-${context.traceId}-${context.spanId}-01", TelemetryHelper.getTraceparentHeader())
            assertEquals(context.traceId, TelemetryHelper.getCurrentTraceId())
            assertEquals(context.spanId, TelemetryHelper.getCurrentSpanId())
        }
        assertNull(TelemetryHelper.getTraceparentHeader())
    }

    @Test
    fun configurationRules() {
        // A key of only spaces is stored as given but does not count as configured.
        TelemetryConfig.configure("   ", "http://collector.local")
        assertEquals("   ", TelemetryConfig.apiKey)
        assertFalse(TelemetryConfig.isConfigured())

        TelemetryConfig.disable()
        // enable does not turn telemetry on while no usable key is set. With KEY configured,
        // disable and enable switch it off and on.
        TelemetryConfig.enable()
        assertFalse(TelemetryConfig.telemetryEnabled)

        TelemetryConfig.configure(KEY)
        assertTrue(TelemetryConfig.isConfigured())
        TelemetryConfig.disable()
        assertFalse(TelemetryConfig.isConfigured())
        TelemetryConfig.enable()
        assertTrue(TelemetryConfig.isConfigured())

        // reset returns every setting to its default: enabled, no key and no custom endpoint.
        TelemetryConfig.reset()
        assertTrue(TelemetryConfig.telemetryEnabled)
        assertNull(TelemetryConfig.apiKey)
        assertNull(TelemetryConfig.customEndpoint)
        assertFalse(TelemetryConfig.isConfigured())
    }
}
