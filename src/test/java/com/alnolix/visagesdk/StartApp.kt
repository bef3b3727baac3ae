/*
 * Walks the app from the launcher intent to the end of licence validation. It builds the form from
 * the package's launch intent and prints its visible fields. When a key is given, it presses
 * Launch and builds the validation screen from the intent that starts. Once validation finishes,
 * its result goes back to the form. Then it prints any screen that opens next and the listener
 * errors found in the log.
 */
package com.alnolix.visagesdk

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Spinner
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.alnolix.visagesdk.ui.view.InitialFormActivity
import com.alnolix.visagesdk.ui.view.ValidationLicenseActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

/**
 * Starts the app in Robolectric as the launcher does and prints the form; not part of the suite
 * (see README). With -Dvisage.license=KEY it types the key and presses Launch; with
 * -Dvisage.apiBaseUrl=URL the base URL setting first points at that licence server.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : AppTest() {

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<JaakVisageSDKApp>()
        // commit stores the base URL synchronously, so it is in place before the form activity is
        // built.
        System.getProperty("visage.apiBaseUrl")?.let { url ->
            app.getSharedPreferences("visage_sdk_prefs", Context.MODE_PRIVATE).edit().putString("api_base_url", url).commit()
        }
        // The !! stops the run at once if the package declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val form = Robolectric.buildActivity(InitialFormActivity::class.java, launch).setup().get()
        println("${app.javaClass.simpleName} started ${form.javaClass.simpleName} " +
            "(OpenTelemetry SDK injected: ${app.openTelemetrySdk.javaClass.simpleName})")
        printScreen(form)

        // Without the licence property, the run ends after printing the form.
        val license = System.getProperty("visage.license") ?: return
        // Robolectric's own build looks like an emulator, which the device check blocks: a phone is presented.
        ShadowBuild.setManufacturer("samsung")
        ShadowBuild.setModel("SM-G991B")
        ShadowBuild.setHardware("exynos2100")
        form.binding.etLicense.setText(license)
        println("Launch pressed with licence \"$license\"")
        form.binding.btnLaunchVisageSDK.performClick()

        // This is null when the form started nothing, as when the device check blocks the launch.
        // Only the logged errors are then printed.
        val validationIntent = shadowOf(form).nextStartedActivity
        if (validationIntent != null) {
            val validation = Robolectric.buildActivity(ValidationLicenseActivity::class.java, validationIntent).setup().get()
            // Validation works off the main thread, so the main looper is advanced until the
            // screen finishes. If it has not finished after 30 seconds, the run carries on anyway.
            idleUntil(30_000) { validation.isFinishing }
            printScreen(validation)
            // Robolectric does not pass results between activities itself, so the validation
            // result is handed to the form by hand. The form may then start the next screen.
            shadowOf(form).receiveResult(validationIntent, shadowOf(validation).resultCode, shadowOf(validation).resultIntent)
            shadowOf(form).nextStartedActivity?.let { println("Opened ${it.component!!.shortClassName}") }
        }
        // Errors the form reports to its listener are recovered from the InitialForm log tag, with
        // the prefix removed.
        ShadowLog.getLogsForTag("InitialForm").filter { it.msg.startsWith("Visage SDK Error") }
            .forEach { println("VisageListener.onErrorVisage: ${it.msg.removePrefix("Visage SDK Error: ")}") }
    }

    private fun printScreen(activity: Activity) {
        println("--- ${activity.javaClass.simpleName} ---")
        printViews(activity.window.decorView)
    }

    /**
     * Depth first; a view that is not VISIBLE is skipped along with its children. Spinner is
     * tested before ViewGroup, and CompoundButton before TextView, because each is a subclass of
     * the later type. Text views without an id are not printed, and empty text falls back to the
     * hint.
     */
    private fun printViews(view: View) {
        if (view.visibility != View.VISIBLE) return
        val name = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else null
        when {
            view is Spinner -> println("  $name: ${view.selectedItem} (options: ${(0 until view.count).map { view.getItemAtPosition(it) }})")
            view is CompoundButton -> println("  $name: [${if (view.isChecked) "x" else " "}] ${view.text}")
            view is TextView && name != null -> println("  $name: ${view.text.ifEmpty { view.hint ?: "" }}")
            view is ViewGroup -> (0 until view.childCount).forEach { printViews(view.getChildAt(it)) }
        }
    }
}
