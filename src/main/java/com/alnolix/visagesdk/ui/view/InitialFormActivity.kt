/*
 * Shows a launch form for a license key, a front/back camera choice and three display toggles,
 * then configures and starts a VisageSDK instance. In onCreate the splash screen is installed, the
 * view binding is inflated and initComponents runs. initComponents builds a VisageSDK with this
 * activity as its listener, wires the spinner, button and checkboxes, and sets default values. A
 * tap on the launch button checks the key, copies the form values into the SDK, initializes it,
 * applies strict security levels and starts it. Results come back through onSuccessVisage and
 * onErrorVisage. Almost every step runs inside a TelemetryHelper.trace span that records
 * attributes and events.
 */
package com.alnolix.visagesdk.ui.view

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.alnolix.visagesdk.R
import com.alnolix.visagesdk.databinding.ActivityInitialFormBinding
import com.alnolix.visagesdk.ui.adapter.VisageListener
import com.alnolix.visagesdk.utils.CameraFacing
import com.alnolix.visagesdk.utils.SecurityLevel
import com.alnolix.visagesdk.utils.TelemetryHelper
import com.alnolix.visagesdk.utils.Utils
import dagger.hilt.android.AndroidEntryPoint
import io.opentelemetry.api.trace.SpanKind

@AndroidEntryPoint(AppCompatActivity::class)
class InitialFormActivity : Hilt_InitialFormActivity(), VisageListener {

    /**
     * Assigned in onCreate before initComponents runs; every form method reads views through it,
     * so touching it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityInitialFormBinding
    /**
     * Assigned in initComponents; onDestroy checks ::visageSDK.isInitialized because onCreate can
     * fail before this assignment happens.
     */
    lateinit var visageSDK: VisageSDK

    /**
     * Wall-clock milliseconds taken at the start of onCreate and shared by onCreate, onPause,
     * onResume and onDestroy to compute elapsed times. Until it is set, it stays 0, so a
     * difference would equal the raw current time.
     */
    private var activityStartTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // The whole creation sequence, including super.onCreate, runs inside one span, so the
        // span's timing covers base-class setup as well.
        TelemetryHelper.trace("initial_form.activity.onCreate", SpanKind.INTERNAL) { span ->
            activityStartTime = System.currentTimeMillis()
            span.setAttribute("activity", "InitialFormActivity")
            
            span.addEvent("initial_form.splash_screen_installing")
            // installSplashScreen has to run before super.onCreate for the splash theme to be
            // handled, which is why it comes first.
            installSplashScreen()
            super.onCreate(savedInstanceState)

            span.addEvent("initial_form.inflating_layout")
            // The binding must exist before initComponents, because setupFormComponents and
            // loadDefaultValues both reach views through it.
            binding = ActivityInitialFormBinding.inflate(layoutInflater)
            setContentView(binding.root)

            span.addEvent("initial_form.initializing_components")
            initComponents()
            
            // Elapsed time is now minus activityStartTime; for example, a start at 1000 ms and an
            // end at 1250 ms records 250.
            span.setAttribute("initialization.duration_ms", 
                System.currentTimeMillis() - activityStartTime)
        }
    }

    private fun initComponents() {
        // VisageSDK is created before the listeners are wired, because the click and long-click
        // handlers call into it. loadDefaultValues runs last so the default selection and checkbox
        // states are set after the listeners are in place.
        visageSDK = VisageSDK(this, this)
        setupFormComponents()
        loadDefaultValues()
    }

    private fun setupFormComponents() {
        TelemetryHelper.trace("initial_form.setup_components") { span ->
            // Configurar Spinner de cámara
            span.addEvent("initial_form.setup.camera_spinner")
            setupCameraSpinner()

            // Configurar botón de lanzamiento
            span.addEvent("initial_form.setup.launch_button")
            // Launch flow: read and trim the key, reject it if empty, apply the form
            // configuration, then initialize, run the forced security setup and start. Each stage
            // is marked with an event on the button span.
            binding.btnLaunchVisageSDK.setOnClickListener {
                TelemetryHelper.trace("initial_form.button.launch_clicked", SpanKind.INTERNAL) { buttonSpan ->
                    val license = binding.etLicense.text.toString().trim()
                    
                    // Only whether a key was given and its length go into telemetry, never the key
                    // text itself.
                    buttonSpan.setAttribute("license.provided", license.isNotEmpty())
                    buttonSpan.setAttribute("license.length", license.length.toLong())
                    
                    buttonSpan.addEvent("initial_form.button.launch.validating_input")
                    
                    // Trimming first means a key of only spaces, such as "   ", has length 0 and
                    // is rejected here.
                    if (license.isEmpty()) {
                        buttonSpan.setAttribute("validation.result", "license_empty")
                        buttonSpan.addEvent("initial_form.button.launch.showing_error_toast")
                        Toast.makeText(this, "Please enter license key", Toast.LENGTH_SHORT).show()
                        // return@trace leaves only the trace lambda, so the span closes and no SDK
                        // call is made.
                        return@trace
                    }

                    buttonSpan.addEvent("initial_form.button.launch.applying_configuration")
                    // Validar y aplicar configuración
                    if (validateAndApplyConfiguration()) {
                        buttonSpan.setAttribute("validation.result", "success")
                        buttonSpan.addEvent("initial_form.button.launch.initializing_sdk")
                        
                        // Inicializar SDK
                        VisageSDK.initialize(license)

                        // Ejecutar prueba de bloqueo forzado para testing
                        buttonSpan.addEvent("initial_form.button.launch.running_forced_test")
                        // Runs after VisageSDK.initialize and before startVisage, so every launch
                        // through this button sets STRICT virtual-camera and emulator levels and
                        // security debug mode on visageSDK before it starts.
                        testForcedBlocking()
                        
                        // Iniciar Visage
                        buttonSpan.addEvent("initial_form.button.launch.starting_visage")
                        visageSDK.startVisage()
                    } else {
                        buttonSpan.setAttribute("validation.result", "configuration_failed")
                        buttonSpan.addEvent("initial_form.button.launch.configuration_error")
                    }
                }
            }

            span.addEvent("initial_form.setup.security_test_button")
            // Attaches a long-click to the same launch button, so one button carries two actions.
            setupSecurityTestButton()

            // Configurar listeners de checkboxes
            span.addEvent("initial_form.setup.checkbox_listeners")
            // The three checkbox listeners only record the new value in a span. The values that
            // take effect are read later, at launch, by validateAndApplyConfiguration.
            binding.cbShowConfigPanel.setOnCheckedChangeListener { _, isChecked ->
                TelemetryHelper.trace("initial_form.checkbox.config_panel_changed") { checkSpan ->
                    checkSpan.setAttribute("checkbox", "config_panel")
                    checkSpan.setAttribute("new_value", isChecked)
                }
            }
            
            binding.cbShowDebugMode.setOnCheckedChangeListener { _, isChecked ->
                TelemetryHelper.trace("initial_form.checkbox.debug_mode_changed") { checkSpan ->
                    checkSpan.setAttribute("checkbox", "debug_mode")
                    checkSpan.setAttribute("new_value", isChecked)
                }
            }
            
            binding.cbShowVideoSize.setOnCheckedChangeListener { _, isChecked ->
                TelemetryHelper.trace("initial_form.checkbox.video_size_changed") { checkSpan ->
                    checkSpan.setAttribute("checkbox", "video_size")
                    checkSpan.setAttribute("new_value", isChecked)
                }
            }
        }
    }

    private fun setupCameraSpinner() {
        // Option order fixes the position mapping used elsewhere: position 0 is the front camera
        // and position 1 is the back camera.
        val cameraOptions = arrayOf(
            getString(R.string.camera_front),
            getString(R.string.camera_back)
        )

        Log.d("InitialForm", "Setting up spinner with options: ${cameraOptions.joinToString()}")

        // Adaptador con textos oscuros
        val cameraAdapter = object : ArrayAdapter<String>(this, R.layout.spinner_item, cameraOptions) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                // getColor is called with a null theme, so the plain system black is used without
                // theme resolution.
                view.setTextColor(resources.getColor(android.R.color.black, null))
                view.textSize = 16f
                Log.d("InitialForm", "Spinner getView: position=$position, text=${view.text}")
                return view
            }
            
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent) as TextView
                view.setTextColor(resources.getColor(android.R.color.black, null))
                // Dropdown rows also get an explicit white background so the black text stays
                // readable.
                view.setBackgroundColor(resources.getColor(android.R.color.white, null))
                view.textSize = 16f
                return view
            }
        }
        // The dropdown rows use their own layout, separate from R.layout.spinner_item used for the
        // closed spinner.
        cameraAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        binding.spinnerCameraFacing.adapter = cameraAdapter
        
        // Agregar listener para capturar cambios de selección
        binding.spinnerCameraFacing.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                TelemetryHelper.trace("initial_form.spinner.camera_selected") { span ->
                    val selectedCamera = if (position == 0) "FRONT" else "BACK"
                    span.setAttribute("spinner", "camera_facing")
                    span.setAttribute("selected_position", position.toLong())
                    span.setAttribute("selected_value", selectedCamera)
                    Log.d("InitialForm", "Camera selected: $selectedCamera (position: $position)")
                }
            }
            
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // No implementado
            }
        }
        
        Log.d("InitialForm", "Spinner adapter set with ${cameraAdapter.count} items")
    }


    private fun setupSecurityTestButton() {
        // Agregar long click al botón launch para ejecutar prueba de seguridad
        binding.btnLaunchVisageSDK.setOnLongClickListener {
            TelemetryHelper.trace("initial_form.button.security_test_long_press") { span ->
                span.setAttribute("button", "launch_sdk")
                span.setAttribute("action", "long_press")
                
                span.addEvent("initial_form.security_test.triggered")
                runSecurityTest()
            }
            // Returning true consumes the long press, so the button's click handler does not also
            // run when the finger lifts.
            true
        }
    }

    private fun runSecurityTest() {
        TelemetryHelper.trace("initial_form.security_test.run") { span ->
            span.addEvent("initial_form.security_test.started")
            
            try {
                val testStartTime = System.currentTimeMillis()
                // If runSecurityTest or isDeviceSecure throws, the catch below records the message
                // on the span and logs it, and the activity keeps running.
                val securityReport = visageSDK.runSecurityTest()
                val isSecure = visageSDK.isDeviceSecure()
                val testDuration = System.currentTimeMillis() - testStartTime
                
                // Only the pass/fail flag and the duration go into the span; the report text goes
                // to the log.
                span.setAttribute("security_test.is_secure", isSecure)
                span.setAttribute("security_test.duration_ms", testDuration)
                
                // No incluimos el reporte completo
                span.addEvent("initial_form.security_test.completed")
                
                val statusMessage = if (isSecure) "✅ Device Security: PASSED" else "❌ Device Security: FAILED"
                span.setAttribute("security_test.result_message", statusMessage)
                
                Log.d("SecurityTest", "=== SECURITY TEST RESULTS ===")
                Log.d("SecurityTest", securityReport)
                Log.d("SecurityTest", "Device Secure: $isSecure")
                Log.d("SecurityTest", "==============================")
                
            } catch (e: Exception) {
                // An exception with a null message is recorded as "Unknown error" so the attribute
                // always gets a string.
                span.setAttribute("security_test.error", e.message ?: "Unknown error")
                span.addEvent("initial_form.security_test.error")
                Log.e("SecurityTest", "Error running security test: ${e.message}")
            }
        }
    }

    private fun loadDefaultValues() {
        // Valores por defecto
        binding.spinnerCameraFacing.setSelection(0) // FRONT por defecto
        
        // Refrescar el spinner para asegurar que se muestre correctamente
        binding.spinnerCameraFacing.post {
            // The safe cast yields null if the adapter is not an ArrayAdapter, and the ?. call
            // then skips the refresh.
            val adapter = binding.spinnerCameraFacing.adapter as? ArrayAdapter<*>
            adapter?.notifyDataSetChanged()
            Log.d("InitialForm", "Spinner refreshed, selected position: ${binding.spinnerCameraFacing.selectedItemPosition}")
            Log.d("InitialForm", "Selected item: ${binding.spinnerCameraFacing.selectedItem}")
        }

        // Debug mode y configuración desactivados por defecto
        binding.cbShowConfigPanel.isChecked = false
        binding.cbShowDebugMode.isChecked = false
        binding.cbShowVideoSize.isChecked = false
    }

    private fun validateAndApplyConfiguration(): Boolean {
        // The Boolean comes from the trace lambda's last expression: true after every setter
        // succeeds, and false from the catch block.
        return TelemetryHelper.trace("initial_form.configuration.validate_and_apply") { span ->
            try {
                span.addEvent("initial_form.configuration.reading_values")
                
                // If nothing is selected, selectedItemPosition is -1, so this check maps that case
                // to BACK as well.
                val cameraFacing = if (binding.spinnerCameraFacing.selectedItemPosition == 0)
                    CameraFacing.FRONT else CameraFacing.BACK
                val showConfigPanel = binding.cbShowConfigPanel.isChecked
                val showDebugMode = binding.cbShowDebugMode.isChecked
                val showVideoSize = binding.cbShowVideoSize.isChecked

                span.setAttribute("config.camera_facing", if (cameraFacing == CameraFacing.FRONT) "FRONT" else "BACK")
                span.setAttribute("config.show_config_panel", showConfigPanel)
                span.setAttribute("config.show_debug_mode", showDebugMode)
                span.setAttribute("config.show_video_size", showVideoSize)
                // Security validation is not a form field; it is always sent as true.
                span.setAttribute("config.security_validation", true)

                span.addEvent("initial_form.configuration.applying_to_sdk")
                
                // The setters run in order inside apply. If one throws, the setters after it are
                // skipped and the method returns false, so the SDK may keep part of the new
                // settings.
                visageSDK.apply {
                    setCameraFacing(cameraFacing)
                    setConfigPanel(showConfigPanel)
                    setDebugMode(showDebugMode)
                    setShowVideoSizeToast(showVideoSize)
                    setSecurityValidation(true) // Habilitar validación de seguridad
                }
                
                span.addEvent("initial_form.configuration.applied_successfully")
                span.setAttribute("configuration.result", "success")
                
                Log.d("InitialForm", "Configuration applied:")
                Log.d("InitialForm", "Camera: ${if (cameraFacing == CameraFacing.FRONT) "FRONT" else "BACK"}")
                Log.d("InitialForm", "Config Panel: $showConfigPanel")
                Log.d("InitialForm", "Debug Mode: $showDebugMode")
                Log.d("InitialForm", "Show Video Size: $showVideoSize")
                true
            } catch (e: Exception) {
                span.setAttribute("configuration.result", "error")
                span.setAttribute("error.message", e.message ?: "Unknown error")
                span.addEvent("initial_form.configuration.error")
                Log.e("InitialForm", "Configuration error", e)
                false
            }
        }
    }

    /**
     * Receives the process type and an optional video URI from the SDK. A non-null URI is
     * converted to Base64, timed and passed on; a null URI is only recorded as an error.
     */
    override fun onSuccessVisage(typeProcess: Int, uri: Uri?) {
        TelemetryHelper.trace("initial_form.visage.success") { span ->
            span.setAttribute("process_type", typeProcess.toLong())
            span.setAttribute("has_uri", uri != null)
            
            span.addEvent("initial_form.visage.success_callback_received")
            
            if (uri != null) {
                // The full URI string is stored on the span, unlike the license key, which is only
                // measured.
                span.setAttribute("uri", uri.toString())
                span.addEvent("initial_form.visage.converting_to_base64")
                
                val conversionStartTime = System.currentTimeMillis()
                // A null result from videoCameraUriToBase64 becomes "", so a failed conversion and
                // an empty conversion both take the failure branch below.
                val base64Video = Utils.videoCameraUriToBase64(uri) ?: ""
                val conversionDuration = System.currentTimeMillis() - conversionStartTime
                
                // Conversion time is measured around the Base64 call only. For example, 2000 ms
                // before and 2350 ms after records 350.
                span.setAttribute("conversion.duration_ms", conversionDuration)
                span.setAttribute("base64.length", base64Video.length.toLong())
                
                Log.d("InitialForm", "=== VIDEO PROCESSING SUCCESS ===")
                Log.d("InitialForm", "Process Type: $typeProcess")
                Log.d("InitialForm", "Video URI: $uri")
                Log.d("InitialForm", "Base64 Length: ${base64Video.length}")

                // Only a non-empty string reaches processVideoBase64; an empty one is logged as a
                // failure and the callback ends.
                if (base64Video.isNotEmpty()) {
                    span.setAttribute("conversion.result", "success")
                    span.addEvent("initial_form.visage.base64_conversion_success")
                    
                    Log.d("InitialForm", "✅ Video successfully converted to Base64")
                    processVideoBase64(base64Video)
                } else {
                    span.setAttribute("conversion.result", "failed_empty")
                    span.addEvent("initial_form.visage.base64_conversion_failed")
                    Log.e("InitialForm", "❌ Failed to convert video to Base64")
                }
            } else {
                span.setAttribute("error", "uri_is_null")
                span.addEvent("initial_form.visage.error_no_uri")
            }
        }
    }

    /**
     * The SDK's error text goes both to the span and to the error log; the user sees no message.
     */
    override fun onErrorVisage(text: String) {
        TelemetryHelper.trace("initial_form.visage.error") { span ->
            span.setAttribute("error.message", text)
            span.addEvent("initial_form.visage.error_callback_received")
            
            Log.e("InitialForm", "Visage SDK Error: $text")
        }
    }

    /**
     * Gets the Base64 video after a successful conversion in onSuccessVisage and writes two debug
     * log lines.
     */
    private fun processVideoBase64(base64Video: String) {
        Log.d("InitialForm", "Processing Base64 video...")
        Log.d("InitialForm", "Ready to send to server or save to database")

    }

    override fun onDestroy() {
        TelemetryHelper.trace("initial_form.activity.onDestroy") { span ->
            val totalDuration = System.currentTimeMillis() - activityStartTime
            span.setAttribute("activity.total_duration_ms", totalDuration)
            
            span.addEvent("initial_form.activity.destroying")
            
            // Cleanup si es necesario
            try {
                // The isInitialized check keeps onDestroy from throwing when the activity is
                // destroyed before initComponents assigned visageSDK.
                if (::visageSDK.isInitialized) {
                    span.addEvent("initial_form.activity.cleaning_sdk_resources")
                    Log.d("InitialForm", "Cleaning up Visage SDK resources")
                } else {
                    span.addEvent("initial_form.activity.sdk_not_initialized")
                }
            } catch (e: Exception) {
                span.setAttribute("cleanup.error", e.message ?: "Unknown error")
                span.addEvent("initial_form.activity.cleanup_error")
                Log.e("InitialForm", "Error cleaning up resources: ${e.message}")
            }
        }
        // super.onDestroy runs after the span closes, so the base-class teardown is not part of
        // the traced duration.
        super.onDestroy()
    }

    // Método para probar el forzado de bloqueo (para testing con emulador)
    private fun testForcedBlocking() {
        // Sets STRICT security levels and security debug mode on visageSDK, then runs the SDK's
        // security test and logs the report and the isDeviceSecure result. It returns nothing, so
        // the launch flow goes on to startVisage whatever the result is.
        TelemetryHelper.trace("initial_form.test_forced_blocking") { span ->
            span.addEvent("initial_form.test.configuring_strict_security")
            
            Log.d("InitialForm", "=== CONFIGURACIÓN DE PRUEBA FORZADA ===")
            
            // Configurar niveles de seguridad estrictos para forzar bloqueo
            visageSDK.setVirtualCameraSecurityLevel(SecurityLevel.STRICT)
            visageSDK.setEmulatorSecurityLevel(SecurityLevel.STRICT)
            visageSDK.setSecurityDebugMode(true)
            
            span.setAttribute("test.virtual_camera_level", "STRICT")
            span.setAttribute("test.emulator_level", "STRICT")
            span.setAttribute("test.debug_mode", true)
            
            // Ejecutar prueba para ver el resultado
            span.addEvent("initial_form.test.running_security_test")
            // The report is written to the log, not to the span; only the boolean result is
            // traced.
            val testReport = visageSDK.runSecurityTest()
            Log.d("InitialForm", "TEST REPORT:")
            Log.d("InitialForm", testReport)
            
            val isSecure = visageSDK.isDeviceSecure()
            span.setAttribute("test.is_secure", isSecure)
            span.addEvent("initial_form.test.security_result_determined")
            
            Log.d("InitialForm", "Device considered secure: $isSecure")
            // The result only chooses which span event and log line to write. Nothing in this
            // method stops the launch.
            if (!isSecure) {
                span.addEvent("initial_form.test.device_insecure_detected")
                Log.w("InitialForm", "ATENCIÓN: Dispositivo considerado INSEGURO - debería bloquear")
            } else {
                span.addEvent("initial_form.test.device_secure_confirmed")
                Log.i("InitialForm", "Dispositivo considerado seguro - debería permitir acceso")
            }
            Log.d("InitialForm", "=== FIN CONFIGURACIÓN DE PRUEBA ===")
        }
    }

    override fun onPause() {
        TelemetryHelper.trace("initial_form.activity.onPause") { span ->
            val timeSinceStart = System.currentTimeMillis() - activityStartTime
            span.setAttribute("activity.time_since_start_ms", timeSinceStart)
            span.addEvent("initial_form.activity.pausing")
            
            // super.onPause is called inside the span, so the span covers the base-class pause
            // handling.
            super.onPause()
            
            Log.d("InitialForm", "Activity paused")
        }
    }

    override fun onResume() {
        TelemetryHelper.trace("initial_form.activity.onResume") { span ->
            val timeSinceStart = System.currentTimeMillis() - activityStartTime
            span.setAttribute("activity.time_since_start_ms", timeSinceStart)
            span.addEvent("initial_form.activity.resuming")
            
            // super.onResume also runs inside the span, matching onPause.
            super.onResume()
            
            Log.d("InitialForm", "Activity resumed")
        }
    }
}
