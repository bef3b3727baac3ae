/*
 * Runs one face-video capture session, from binding the camera to returning a file. startCamera
 * obtains the camera provider, and bindCamera attaches the preview and video capture. When the
 * face model is enabled, it also attaches a FaceContourDetectionProcessor, which is handed action
 * objects for starting, stopping and finishing a recording; with the model off, a timer starts and
 * ends the recording instead. Each recording's Finalize event reaches onRecordingFinalized, which
 * discards abandoned files or passes the file to processVideo, which either returns it directly or
 * first compresses it with a media3 Transformer. The flags isRecordingActive, isProcessingVideo
 * and faceDetectionEnabled are shared by these paths and the help overlay, and decide which of
 * them may start.
 */
package com.alnolix.visagesdk.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.effect.Presentation
import androidx.media3.transformer.Composition
import androidx.media3.transformer.DefaultEncoderFactory
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import androidx.media3.transformer.VideoEncoderSettings
import com.alnolix.visagesdk.R
import com.alnolix.visagesdk.databinding.ActivityVideoCameraBinding
import com.alnolix.visagesdk.utils.AppError
import com.alnolix.visagesdk.utils.CameraFacing
import com.alnolix.visagesdk.utils.Constants
import com.alnolix.visagesdk.utils.FaceContourDetectionProcessor
import com.alnolix.visagesdk.utils.FaceStatus
import com.alnolix.visagesdk.utils.TelemetryHelper
import com.alnolix.visagesdk.utils.Utils
import io.opentelemetry.api.trace.SpanKind
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Records the face video: the camera preview with face guidance, a countdown that records from
 * 4 to 0 while the face stays valid, then processing, returning the file's Uri under
 * Constants.EXTRA_VIDEO_URI, or RESULT_CANCELED with "error_message" on any failure.
 */
class VideoCameraActivity : AppCompatActivity() {

    companion object {
        private const val RECORDINGS_DIR = "recordings"
        private const val COMPRESSED_SUFFIX = "_compressed.mp4"
        // Recordings kept in the app-private folder, the one being made included.
        private const val KEPT_RECORDINGS = 3
        /**
         * Binary megabyte: both the MAX_VIDEO_SIZE_MB limit and the size toast convert through
         * 1,048,576 bytes.
         */
        private const val BYTES_PER_MB = 1024L * 1024L
        /**
         * Length of one frame-counting window in updateCameraFPS; the frames counted in one window
         * become the shown fps.
         */
        private const val FPS_WINDOW_MS = 1000L
    }

    lateinit var binding: ActivityVideoCameraBinding

    /**
     * Toggled by btnPause, whose label follows it, and reset to false whenever the help overlay
     * opens or closes.
     */
    var isHelpPaused = false
    /**
     * Set to 0 before each help page's progress animation.
     */
    var currentProgress = 0
    /**
     * True from startRecording until finishRecording; startTimedRecordingIfReady, switchCamera and
     * onDestroy all check it.
     */
    var isRecordingActive = false
    /**
     * Set when processing begins and never cleared in this class, so afterwards it blocks camera
     * switching, a new timed recording and re-enabling detection for the rest of the activity.
     */
    var isProcessingVideo = false
    /**
     * Off while the help overlay shows or a video is processing; the face processor receives it
     * through FaceDetectionEnabledProvider.
     */
    var faceDetectionEnabled = false
    /**
     * Handle of the running recording; set by startRecording and set back to null by
     * finishRecording after stop().
     */
    var recording: Recording? = null
    /**
     * Size of the recording before processing; the compression ratio divides by it.
     */
    var videoOriginalSize = 0L

    private var cameraProvider: ProcessCameraProvider? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    /**
     * Rebuilt on each bindCamera, and the previous one is stopped first.
     */
    private var faceProcessor: FaceContourDetectionProcessor? = null
    /**
     * Single thread for image analysis; created in onCreate before startCamera and shut down in
     * onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Main-thread handler for the timed recording's finish; onDestroy removes every callback still
     * pending on it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Coroutine that runs the help pages; cancelled before a new run starts and whenever the
     * overlay hides.
     */
    private var helpJob: Job? = null

    /**
     * File of the most recently started recording; stopRecording adds this file to the abandoned
     * set.
     */
    private var currentVideoFile: File? = null
    // Recordings stopped because the face was lost; their files are dropped once finalized.
    private val abandonedVideoFiles = mutableSetOf<File>()

    /**
     * Frames counted since fpsWindowStart, which is an elapsedRealtime value in milliseconds; fps
     * holds the count of the last full window.
     */
    private var framesInWindow = 0
    private var fpsWindowStart = 0L
    private var fps = 0
    /**
     * Last value passed to recordFaceMetrics, shown in the debug metrics.
     */
    private var lastFaceMetric = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        TelemetryHelper.trace("video_camera.activity.onCreate", SpanKind.INTERNAL) { span ->
            span.setAttribute("activity", "VideoCameraActivity")
            span.setAttribute("face_model.enabled", Constants.IS_ENABLE_MODEL_FACE)

            super.onCreate(savedInstanceState)
            binding = ActivityVideoCameraBinding.inflate(layoutInflater)
            setContentView(binding.root)
            // Created before startCamera because bindCamera gives this executor to the image
            // analyzer.
            cameraExecutor = Executors.newSingleThreadExecutor()

            span.addEvent("video_camera.onCreate.initializing_components")
            initComponents()

            // With the tutorial shown, face detection stays off until hideHelpOverlay turns it on;
            // otherwise it is enabled at once.
            if (Constants.SHOW_TUTORIAL_ON_START) {
                showHelpOverlay()
            } else {
                faceDetectionEnabled = true
            }

            span.addEvent("video_camera.onCreate.starting_camera")
            startCamera()
        }
    }

    /**
     * Wires every button. The back-press callback is registered with this activity as its
     * lifecycle owner, so it is removed when the activity is destroyed.
     */
    private fun initComponents() {
        binding.ivBack.setOnClickListener {
            TelemetryHelper.trace("video_camera.button.back_clicked", operation = BackButtonSpanAction(this))
        }
        binding.btnHelp.setOnClickListener {
            TelemetryHelper.trace("video_camera.button.help_clicked", operation = HelpButtonSpanAction(this))
        }
        binding.btnSwitchCamera.setOnClickListener {
            TelemetryHelper.trace("video_camera.button.switch_camera_clicked", operation = SwitchCameraSpanAction(this))
        }
        onBackPressedDispatcher.addCallback(this, VideoCameraBackPressedCallback(this))

        binding.btnPause.setOnClickListener {
            isHelpPaused = !isHelpPaused
            binding.btnPause.setText(if (isHelpPaused) R.string.resume else R.string.pause)
        }
        binding.btnNext.setOnClickListener { hideHelpOverlay() }

        // The debug text view shows only in debug mode; showDebugMetrics also returns early when
        // that mode is off.
        binding.tvDebugMetrics.visibility = if (Constants.SHOW_DEBUG_MODE) View.VISIBLE else View.GONE
        showConfigPanel()
    }

    /**
     * Fills the config panel with the current Constants when the panel is enabled; switchCamera
     * calls it again so the facing shown stays current.
     */
    private fun showConfigPanel() {
        if (!Constants.SHOW_CONFIG_PANEL) return
        binding.tvConfigPanel.visibility = View.VISIBLE
        binding.tvConfigPanel.text = getString(
            R.string.config_panel,
            Constants.CAMERA_FACING.name,
            Constants.IS_ENABLE_MODEL_FACE,
            Constants.SHOW_DEBUG_MODE,
            Constants.SHOW_PREVIEW,
            Constants.SHOW_VIDEO_SIZE_TOAST,
            Constants.MAX_VIDEO_SIZE_MB
        )
    }

    private fun startCamera() {
        val providerFuture = ProcessCameraProvider.getInstance(this)
        // The provider future completes asynchronously, and its listener runs on the main
        // executor, so both bindCamera and a bind failure happen on the main thread.
        providerFuture.addListener({
            try {
                cameraProvider = providerFuture.get()
                bindCamera()
            } catch (e: Exception) {
                failCameraBind(e)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Logs the cause and passes the camera-bind error text to finishWithError.
     */
    private fun failCameraBind(e: Exception) {
        Utils.logError(AppError.CAMERA_BIND_ERROR, e)
        finishWithError(getString(R.string.error_camera_bind))
    }

    /**
     * Binds preview, video capture and, with the face model on, the face analysis to the lens in
     * Constants.CAMERA_FACING; with the model off, a timed recording starts by itself.
     */
    private fun bindCamera() {
        // Nothing is bound before startCamera has stored the provider.
        val provider = cameraProvider ?: return
        try {
            TelemetryHelper.trace("video_camera.camera.bind") { span ->
                CameraFacingSpanAction(span)
                val selector = if (Constants.CAMERA_FACING == CameraFacing.FRONT) {
                    CameraSelector.DEFAULT_FRONT_CAMERA
                } else {
                    CameraSelector.DEFAULT_BACK_CAMERA
                }
                val preview = Preview.Builder().build()
                preview.setSurfaceProvider(binding.previewView.surfaceProvider)
                val capture = Utils.buildVideoCapture()
                val useCases = mutableListOf<UseCase>(preview, capture)

                // Stopping and dropping the old processor first means a rebind after switchCamera
                // leaves only the new processor attached.
                faceProcessor?.stop()
                faceProcessor = null
                if (Constants.IS_ENABLE_MODEL_FACE) {
                    val processor = FaceContourDetectionProcessor(
                        binding.graphicOverlayFinder,
                        FaceStatusHandler(this),
                        StartRecordingAnimationAction(this),
                        StartRecordingAction(this),
                        StopRecordingAction(this),
                        FinishRecordingAction(this),
                        this,
                        FaceDetectionEnabledProvider(this),
                    )
                    // KEEP_ONLY_LATEST discards frames that arrive while the analyzer is busy, so
                    // analysis never queues up; RGBA_8888 is the frame format the processor
                    // receives.
                    val analysis = ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
                        .build()
                    analysis.setAnalyzer(cameraExecutor, processor)
                    useCases += analysis
                    faceProcessor = processor
                }

                // unbindAll releases the previous lens's use cases before the new set is bound to
                // this activity's lifecycle.
                provider.unbindAll()
                provider.bindToLifecycle(this, selector, *useCases.toTypedArray())
                // Assigned only after a successful bind, so startRecording does nothing until the
                // camera is ready.
                videoCapture = capture
            }
        } catch (e: Exception) {
            // A bind failure returns here, so no timed recording starts.
            failCameraBind(e)
            return
        }
        startTimedRecordingIfReady()
    }

    /**
     * Used only when the face model is off: starts a recording and posts FinishRecordingAction
     * after Constants.VIDEO_DURATION_TIME ms. It is skipped before capture is bound, while a
     * recording or processing is active, and while help is visible. bindCamera and hideHelpOverlay
     * both call it, so the call that finds every condition met starts the recording.
     */
    private fun startTimedRecordingIfReady() {
        if (Constants.IS_ENABLE_MODEL_FACE || videoCapture == null || isRecordingActive || isProcessingVideo ||
            binding.helpOverlay.visibility == View.VISIBLE
        ) return
        startRecordingAnimation()
        startRecording()
        // Posted on mainHandler so that onDestroy can remove it.
        mainHandler.postDelayed({ FinishRecordingAction(this).invoke() }, Constants.VIDEO_DURATION_TIME)
    }

    /**
     * Ignored while processing. A running recording is abandoned, not kept, because stopRecording
     * marks its file. The new facing is written to Constants.CAMERA_FACING rather than to this
     * activity, and the camera is then rebound with it.
     */
    fun switchCamera() {
        if (isProcessingVideo) return
        if (isRecordingActive) {
            stopRecording()
            stopRecordingAnimation()
        }
        Constants.CAMERA_FACING =
            if (Constants.CAMERA_FACING == CameraFacing.FRONT) CameraFacing.BACK else CameraFacing.FRONT
        binding.graphicOverlayFinder.clear()
        showConfigPanel()
        bindCamera()
    }

    /**
     * Created on demand under the app-private filesDir; mkdirs changes nothing when the folder
     * already exists.
     */
    private fun recordingsDir(): File = File(filesDir, RECORDINGS_DIR).apply { mkdirs() }

    /**
     * Runs before each new recording. It sorts the folder with LastModifiedDescendingComparator
     * and deletes everything after the first KEPT_RECORDINGS - 1 files, which leaves room for the
     * new file. For example, with 5 files present, drop(2) keeps two and deletes three. Compressed
     * outputs are written to the same folder, so they count too. If listFiles returns null, the
     * cleanup is skipped.
     */
    private fun keepNewestRecordings() {
        recordingsDir().listFiles()
            ?.sortedWith(LastModifiedDescendingComparator())
            ?.drop(KEPT_RECORDINGS - 1)
            ?.forEach { it.delete() }
    }

    @SuppressLint("MissingPermission")
    fun startRecording() {
        val capture = videoCapture ?: return
        TelemetryHelper.trace("video_camera.recording.start") { span ->
            keepNewestRecordings()
            // The name comes from the current time, formatted with Constants.FILENAME_FORMAT in
            // Locale.US so the digits do not depend on the device locale; two starts within the
            // format's resolution would produce the same name.
            val name = SimpleDateFormat(Constants.FILENAME_FORMAT, Locale.US).format(System.currentTimeMillis())
            val videoFile = File(recordingsDir(), "$name.mp4")
            span.setAttribute("video.file", videoFile.name)
            currentVideoFile = videoFile
            isRecordingActive = true
            // prepareRecording is not followed by withAudioEnabled, so the file holds video only.
            recording = capture.output
                .prepareRecording(this, FileOutputOptions.Builder(videoFile).build())
                .start(ContextCompat.getMainExecutor(this)) { event ->
                    if (event is VideoRecordEvent.Finalize) {
                        onRecordingFinalized(videoFile, event.error)
                    }
                }
        }
    }

    /** Drops the recording: the face was lost before the countdown ended. */
    fun stopRecording() {
        // The file is marked before stop(), so the Finalize callback that follows later already
        // finds it in the set.
        currentVideoFile?.let { abandonedVideoFiles += it }
        finishRecording()
    }

    /** Ends the recording and keeps it: its finalize event starts the processing. */
    fun finishRecording() {
        // stop() is asynchronous; the outcome arrives later as the Finalize event handled in
        // startRecording.
        recording?.stop()
        recording = null
        isRecordingActive = false
    }

    /**
     * Receives every finalized recording. Abandoned files, and any file finalized while the
     * activity is finishing, are deleted without processing. An error code other than ERROR_NONE
     * ends the activity with that code appended to Constants.VIDEO_RECORD_ERROR. Otherwise,
     * processing starts.
     */
    internal fun onRecordingFinalized(videoFile: File, error: Int) {
        // remove returns true only the first time for a given file, so the set does not keep
        // entries for recordings that have finalized.
        if (abandonedVideoFiles.remove(videoFile) || isFinishing) {
            videoFile.delete()
            return
        }
        if (error != VideoRecordEvent.Finalize.ERROR_NONE) {
            TelemetryHelper.trace("video_camera.recording.finalized", operation = RecordingErrorSpanAction(error))
            Utils.logError(AppError.VIDEO_RECORD_ERROR, Constants.VIDEO_RECORD_ERROR + error)
            finishWithError(Constants.VIDEO_RECORD_ERROR + error)
            return
        }
        TelemetryHelper.trace("video_camera.recording.finalized", operation = RecordingSuccessSpanAction)
        processVideo(videoFile)
    }

    /**
     * A file within Constants.MAX_VIDEO_SIZE_MB is returned as it is; a larger one, or one whose
     * direct return fails, is compressed first.
     */
    private fun processVideo(videoFile: File) {
        TelemetryHelper.trace("video_camera.processing.started", operation = VideoCompressNoOp)
        // Detection is switched off here, and hideHelpOverlay will not switch it back on while
        // this flag is set.
        isProcessingVideo = true
        faceDetectionEnabled = false
        binding.tvIndicativeMessage.visibility = View.GONE
        binding.tvProcessing.visibility = View.VISIBLE

        // Stored in the field so that the compression listener can compute the ratio later.
        videoOriginalSize = videoFile.length()
        // For example, with MAX_VIDEO_SIZE_MB at 10 the limit is 10,485,760 bytes, and a file of
        // exactly that size is still returned directly.
        if (videoOriginalSize <= Constants.MAX_VIDEO_SIZE_MB * BYTES_PER_MB) {
            try {
                TelemetryHelper.trace("video_camera.processing.direct_return", operation = VideoCompressAttributes(videoFile))
                returnVideo(videoFile)
                return
            } catch (e: Exception) {
                TelemetryHelper.trace("video_camera.processing.direct_return_failed", operation = DirectReturnErrorSpanAction(e))
            }
        }
        compressVideo(videoFile)
    }

    /**
     * Re-encodes to H.264 at Constants.VIDEO_BITRATE, scaled so the short side equals
     * Constants.VIDEO_WIDTH, into a file named after the input with _compressed.mp4, in the same
     * folder. On success, the listener deletes the input and returns the output; errors from the
     * export and from setup both go to failProcessing.
     */
    private fun compressVideo(input: File) {
        val startTime = System.currentTimeMillis()
        val output = File(input.parentFile, input.nameWithoutExtension + COMPRESSED_SUFFIX)
        try {
            val encoderFactory = DefaultEncoderFactory.Builder(this)
                .setRequestedVideoEncoderSettings(
                    VideoEncoderSettings.Builder().setBitrate(Constants.VIDEO_BITRATE).build()
                )
                .build()
            val transformer = Transformer.Builder(this)
                .setVideoMimeType(MimeTypes.VIDEO_H264)
                .setEncoderFactory(encoderFactory)
                .addListener(object : Transformer.Listener {
                    override fun onCompleted(composition: Composition, exportResult: ExportResult) {
                        val duration = System.currentTimeMillis() - startTime
                        val size = output.length()
                        // Output size as a percentage of the original: for example, 30 MB from 60
                        // MB gives 50. The check avoids dividing by zero when the original is
                        // empty.
                        val ratio = if (videoOriginalSize > 0) (size * 100 / videoOriginalSize).toInt() else 0
                        TelemetryHelper.trace(
                            "video_camera.processing.compressed",
                            operation = VideoCompressSuccess(size, this@VideoCameraActivity, ratio, duration)
                        )
                        // Only the compressed file remains, and it is the one whose Uri is
                        // returned.
                        input.delete()
                        returnVideo(output)
                    }

                    override fun onError(
                        composition: Composition,
                        exportResult: ExportResult,
                        exportException: ExportException
                    ) {
                        failProcessing(exportException, startTime)
                    }
                })
                .build()
            val item = EditedMediaItem.Builder(MediaItem.fromUri(Uri.fromFile(input)))
                .setEffects(Effects(emptyList(), listOf(Presentation.createForShortSide(Constants.VIDEO_WIDTH.toInt()))))
                .build()
            // start returns immediately; the listener above delivers the outcome.
            transformer.start(item, output.path)
        } catch (e: Exception) {
            failProcessing(e, startTime)
        }
    }

    /**
     * Uses the exception's class name when it has no message, so the log and trace never carry a
     * blank message; the user sees only the generic processing error text.
     */
    private fun failProcessing(e: Exception, startTime: Long) {
        val message = e.message ?: e.javaClass.simpleName
        TelemetryHelper.trace(
            "video_camera.processing.failed",
            operation = VideoCompressFailure(message, System.currentTimeMillis() - startTime)
        )
        Utils.logError(AppError.VIDEO_PROCESSING_ERROR, message, e)
        finishWithError(getString(R.string.error_video_processing))
    }

    /**
     * The optional toast divides by BYTES_PER_MB as a double, so 5,242,880 bytes gives 5.0. The
     * result carries a file Uri under EXTRA_VIDEO_URI.
     */
    private fun returnVideo(videoFile: File) {
        if (Constants.SHOW_VIDEO_SIZE_TOAST) {
            val sizeMb = videoFile.length() / BYTES_PER_MB.toDouble()
            Toast.makeText(this, getString(R.string.video_size, sizeMb), Toast.LENGTH_LONG).show()
        }
        setResult(Activity.RESULT_OK, Intent().putExtra(Constants.EXTRA_VIDEO_URI, Uri.fromFile(videoFile)))
        finish()
    }

    /**
     * Every failure path in this class ends here; the message and this activity are passed to
     * FinishWithErrorSpanAction inside the trace.
     */
    private fun finishWithError(error: String) {
        TelemetryHelper.trace("video_camera.activity.finish_with_error", operation = FinishWithErrorSpanAction(error, this))
    }

    /**
     * Both animation methods post to the UI thread, so they can be called from any thread. The
     * blink fades alpha from 1 to 0.2 over 500 ms, reverses, and repeats until
     * stopRecordingAnimation clears it.
     */
    fun startRecordingAnimation() {
        runOnUiThread {
            val blink = AlphaAnimation(1f, 0.2f).apply {
                duration = 500
                repeatMode = Animation.REVERSE
                repeatCount = Animation.INFINITE
            }
            binding.recordingIndicator.visibility = View.VISIBLE
            binding.recordingIndicator.startAnimation(blink)
        }
    }

    fun stopRecordingAnimation() {
        runOnUiThread {
            binding.recordingIndicator.clearAnimation()
            binding.recordingIndicator.visibility = View.GONE
        }
    }

    /**
     * The when has no else branch, so it must cover every FaceStatus; the text itself is set on
     * the UI thread.
     */
    fun updateIndicativeMessage(faceStatus: FaceStatus) {
        val message = when (faceStatus) {
            FaceStatus.TOO_CLOSE -> R.string.face_too_close
            FaceStatus.TOO_FAR -> R.string.face_too_far
            FaceStatus.NOT_CENTERED -> R.string.face_not_centered
            FaceStatus.VALID -> R.string.face_valid
            FaceStatus.NO_FACE -> R.string.face_none
        }
        runOnUiThread {
            binding.tvIndicativeMessage.visibility = View.VISIBLE
            binding.tvIndicativeMessage.setText(message)
        }
    }

    /**
     * Two help pages, each with its progress bar filling in about five seconds; face detection is
     * off while the overlay shows.
     */
    fun showHelpOverlay() {
        faceDetectionEnabled = false
        binding.graphicOverlayFinder.clear()
        binding.tvIndicativeMessage.visibility = View.GONE
        binding.helpOverlay.visibility = View.VISIBLE
        isHelpPaused = false
        binding.btnPause.setText(R.string.pause)
        // Both progress bars start empty each time the overlay opens.
        for (bar in listOf(binding.progress1, binding.progress2)) {
            bar.layoutParams = bar.layoutParams.apply { width = 0 }
        }

        // Cancelling the earlier job keeps a reopened overlay from running two page sequences at
        // once.
        helpJob?.cancel()
        // Runs in lifecycleScope, so it ends with the activity. The second page starts only after
        // the first page's animateProgress and syncProgressWidth calls return, and the overlay
        // closes itself after the second.
        helpJob = lifecycleScope.launch {
            showHelpPage(R.string.help_title_1, R.string.help_subtitle_1, R.string.help_description_1)
            currentProgress = 0
            animateProgress(binding.progress1.parent as View, binding.progress1)
            syncProgressWidth(this@VideoCameraActivity, binding.progress1, binding.progress1.parent as View)

            showHelpPage(R.string.help_title_2, R.string.help_subtitle_2, R.string.help_description_2)
            currentProgress = 0
            animateProgress(binding.progress2.parent as View, binding.progress2)
            syncProgressWidth(this@VideoCameraActivity, binding.progress2, binding.progress2.parent as View)

            hideHelpOverlay()
        }
    }

    private fun showHelpPage(title: Int, subtitle: Int, description: Int) {
        binding.helpTitle.setText(title)
        binding.helpSubtitle.setText(subtitle)
        binding.helpDescription.setText(description)
    }

    /**
     * Reached by the Next button or at the end of the page sequence. Detection resumes unless a
     * video is processing, and with the face model off, the timed recording can start now that the
     * overlay is hidden.
     */
    private fun hideHelpOverlay() {
        helpJob?.cancel()
        helpJob = null
        isHelpPaused = false
        binding.helpOverlay.visibility = View.GONE
        faceDetectionEnabled = !isProcessingVideo
        startTimedRecordingIfReady()
    }

    /**
     * Counts frames in windows: once at least FPS_WINDOW_MS have passed since the window began,
     * the count becomes fps and a new window starts. Because fpsWindowStart begins at 0 and
     * elapsedRealtime counts from boot, the first call closes a window at once with fps 1; 30
     * calls over the following second then give 30.
     */
    fun updateCameraFPS() {
        framesInWindow++
        val now = SystemClock.elapsedRealtime()
        if (now - fpsWindowStart >= FPS_WINDOW_MS) {
            fps = framesInWindow
            framesInWindow = 0
            fpsWindowStart = now
            showDebugMetrics()
        }
    }

    fun recordFaceMetrics(value: Float) {
        lastFaceMetric = value
        showDebugMetrics()
    }

    /**
     * Does nothing outside debug mode, and posts to the UI thread so callers on other threads can
     * use it.
     */
    private fun showDebugMetrics() {
        if (!Constants.SHOW_DEBUG_MODE) return
        runOnUiThread { binding.tvDebugMetrics.text = getString(R.string.debug_metrics, fps, lastFaceMetric) }
    }

    /**
     * Cancels the help job and any pending timed finish, stops the face processor, and abandons a
     * running recording so that its Finalize deletes the file. It then shuts down the executor;
     * the isInitialized check covers an onCreate that never created it.
     */
    override fun onDestroy() {
        TelemetryHelper.trace("video_camera.activity.onDestroy") { span ->
            span.addEvent("video_camera.activity.releasing_camera")
            helpJob?.cancel()
            mainHandler.removeCallbacksAndMessages(null)
            faceProcessor?.stop()
            if (isRecordingActive) {
                stopRecording()
            }
            if (::cameraExecutor.isInitialized) {
                cameraExecutor.shutdown()
            }
        }
        super.onDestroy()
    }
}
