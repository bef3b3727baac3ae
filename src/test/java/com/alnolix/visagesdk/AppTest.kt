package com.alnolix.visagesdk

import com.alnolix.visagesdk.config.TelemetryConfig
import io.opentelemetry.api.GlobalOpenTelemetry
import android.os.Looper
import java.net.ServerSocket
import java.time.Duration
import org.junit.After
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf

/**
 * Base of the Robolectric tests. The app's OpenTelemetry SDK exports to TelemetryConfig's endpoint,
 * read when the app starts: it is pointed at a closed port of this machine before the first start.
 * OpenTelemetryModule registers the SDK globally at every start, and Robolectric starts the app
 * again for each test in one JVM, so the global instance is reset after each test.
 */
abstract class AppTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTelemetryAtThisMachine() {
            // Port 0 yields a free port, and closing the socket leaves it closed, so exports go
            // nowhere beyond this machine.
            val closedPort = ServerSocket(0).use { it.localPort }
            TelemetryConfig.configure("test-key", "http://127.0.0.1:$closedPort")
        }
    }

    @After
    fun resetGlobalTelemetry() {
        // The next app start registers its SDK globally again, which needs the previous global
        // instance gone.
        GlobalOpenTelemetry.resetForTest()
    }

    /** Runs the main looper, its clock included, until done() holds, while other threads work. */
    protected fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < deadline) {
            // idleFor advances the looper clock so delayed posts run; the sleep lets worker
            // threads post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }
}
