package com.alnolix.visagesdk.utils

import android.graphics.Rect
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.alnolix.visagesdk.sdk.VideoCameraActivity
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FaceContourDetectionProcessor(
    private val view: GraphicOverlay,
    private val onSuccessCallback: (faceStatus: FaceStatus) -> Unit,
    private val onStartCountdown: (() -> Unit)? = null, // Callback para iniciar countdown
    private val onStartRecording: (() -> Unit)? = null, // Callback para iniciar grabación
    private val onStopRecording: (() -> Unit)? = null, // Callback para parar grabación
    private val onFinishRecording: (() -> Unit)? = null, // Callback para finalizar grabación
    private val debugActivity: VideoCameraActivity? = null, // Actividad para métricas de depuración
    private val isFaceDetectionEnabled: (() -> Boolean)? = null, // Callback para verificar si la detección está habilitada
) : BaseImageAnalyzer<List<Face>>() {

    companion object {
        private const val TAG = "FaceDetectorProcessor"
    }

    override val graphicOverlay: GraphicOverlay
        get() = view

    private val realTimeOpts =
        FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
            .build()

    private val detector = FaceDetection.getClient(realTimeOpts)

    // Variables para el countdown
    private var countdownJob: Job? = null
    private var currentCountdown = 0
    private var isCountdownActive = false
    private var isRecordingStarted = false
    private var isProcessingVideo = false // Estado para congelar la cara durante procesamiento
    
    
    /**
     * Runs on Main so that view flags and callbacks change on the UI thread. After stop(), this
     * scope is cancelled and cannot launch again.
     */
    private val countdownScope = CoroutineScope(Dispatchers.Main)
    
    override fun detectInImage(image: InputImage): Task<List<Face>> {
        return detector.process(image)
    }

    override fun stop() {
        // All three closes share one try block. If detector.close throws IOException, the
        // countdown job and scope are not cancelled.
        try {
            detector.close()
            countdownJob?.cancel()
            countdownScope.cancel()
        } catch (e: IOException) {
            Log.e(
                TAG,
                "Exception thrown while trying to close Face Detector: $e"
            )
        }
    }

    override fun onSuccess(
        results: List<Face>,
        graphicOverlay: GraphicOverlay,
        rect: Rect
    ) {
        graphicOverlay.clear()

        debugActivity?.updateCameraFPS()

        if (results.isNotEmpty()) {
            // Only the first detected face is evaluated and drawn. Other faces are ignored.
            val face = results[0]

            // A trackingId is only present when tracking is enabled in the options. Without it,
            // the fixed value 0.85 is recorded.
            debugActivity?.recordFaceMetrics(face.trackingId?.toFloat() ?: 0.85f)

            val faceDimension = calculateFaceDimensions(face, rect)
            val isNotFrontal = checkIsNotFrontal(face)
            val isTooClose = checkIsTooClose(faceDimension, rect)
            val isToFar = checkIsToFar(faceDimension, rect)
            val isNoCentered = checkIsNoCentered(faceDimension, rect)

            // PRIORIDAD 1: Si está muy cerca, usar TOO_CLOSE (muestra "Aléjate del dispositivo")
            if (isTooClose) {
                Log.d(TAG, "PRIORIDAD 1: Rostro muy cerca - usando TOO_CLOSE para mostrar 'aléjate'")
            }
            // PRIORIDAD 2: Si es de perfil o no frontal
            else if (isNotFrontal) {
                Log.d(TAG, "PRIORIDAD 2: Rostro de perfil detectado - forzando NOT_CENTERED")
            }
            // PRIORIDAD 3: Si está muy lejos
            else if (isToFar) {
                Log.d(TAG, "PRIORIDAD 3: Rostro muy lejos - parando countdown")
            }
            // PRIORIDAD 4: Si no está centrado
            else if (isNoCentered) {
                Log.d(TAG, "PRIORIDAD 4: Rostro no centrado - parando countdown")
            }
            // PRIORIDAD 5: Todo está correcto
            else {
                Log.d(TAG, "PRIORIDAD 5: Rostro válido y frontal")
            }

            // Determinar el estado final del rostro
            val faceStatus = when {
                isTooClose -> FaceStatus.TOO_CLOSE
                isNotFrontal -> FaceStatus.NOT_CENTERED
                isToFar -> FaceStatus.TOO_FAR
                isNoCentered -> FaceStatus.NOT_CENTERED
                else -> FaceStatus.VALID
            }

            // Verificar si la detección está habilitada antes de crear overlay y procesar
            val isEnabled = isFaceDetectionEnabled?.invoke() ?: true
            // The status is computed before this check, but it is only reported when detection is
            // enabled. When disabled, the overlay is left cleared and the countdown is stopped.
            if (!isEnabled) {
                Log.d(TAG, "Detección facial deshabilitada - no se muestra overlay ni se procesa")
                stopCountdown()
                return
            }

            // Pasar el estado del rostro al gráfico para las esquinas
            val faceGraphic = FaceContourGraphic(graphicOverlay, face, rect, onSuccessCallback, faceStatus)

            // Llamar onSuccessCallback después de crear faceGraphic
            onSuccessCallback(faceStatus)

            // Si el rostro es inválido, parar countdown
            if (faceStatus != FaceStatus.VALID) {
                stopCountdown()
            } else {
                // Si el rostro es válido y no hay countdown activo, iniciarlo
                if (!isCountdownActive && !isRecordingStarted && !isProcessingVideo) {
                    startCountdown()
                }
            }

            // Pasar información del countdown al gráfico
            faceGraphic.setCountdownInfo(currentCountdown, isCountdownActive)
            // After the countdown ends, the corners are hidden but the face graphic is still drawn
            // every frame.
            faceGraphic.setShowCorners(!isProcessingVideo) // Solo mostrar esquinas si no está procesando

            graphicOverlay.add(faceGraphic)
            graphicOverlay.postInvalidate()

        } else {
            // Verificar si la detección está habilitada
            val isEnabled = isFaceDetectionEnabled?.invoke() ?: true
            if (!isEnabled) {
                Log.d(TAG, "Detección facial deshabilitada - no se procesa NO_FACE")
                stopCountdown()
                return
            }

            // An empty result is reported as NO_FACE and is logged as a failure, even though
            // detection itself succeeded.
            onSuccessCallback(FaceStatus.NO_FACE)
            stopCountdown()
            debugActivity?.recordFaceMetrics(0.0f)
            Log.e(TAG, "Face Detector failed.")
        }
    }

    override fun onFailure(e: Exception) {
        Log.e(TAG, "Face Detector failed. $e")

        // Verificar si la detección está habilitada
        val isEnabled = isFaceDetectionEnabled?.invoke() ?: true
        if (!isEnabled) {
            Log.d(TAG, "Detección facial deshabilitada - no se procesa error")
            stopCountdown()
            return
        }

        // A detector error is reported to the caller the same way as no face.
        onSuccessCallback(FaceStatus.NO_FACE)
        stopCountdown()
    }

    private fun startCountdown() {
        if (isCountdownActive) return

        Log.d(TAG, "Comenzando countdown")
        isCountdownActive = true
        currentCountdown = 5

        // Notificar inicio de countdown
        onStartCountdown?.invoke()

        countdownJob = countdownScope.launch {
            for (i in 5 downTo 0) {
                currentCountdown = i
                Log.d(TAG, "Contador en: $i")

                // Iniciar grabación en el contador 4
                if (i == 4 && !isRecordingStarted) {
                    isRecordingStarted = true
                    Log.d(TAG, "Iniciando grabación en contador 4")
                    onStartRecording?.invoke()
                }

                // Invalidar para actualizar la vista con el contador
                view.invalidate()

                // At 0 the loop breaks before the delay, so a valid face runs from 5 to 0 in about
                // five seconds. The recording (started at 4) lasts about four seconds.
                if (i == 0) {
                    // Contador terminado en 0
                    isCountdownActive = false

                    // Pausar la cara y ocultar todos los elementos
                    isProcessingVideo = true
                    view.invalidate()

                    Log.d(TAG, "Contador terminado en 0, finalizando grabación")
                    onFinishRecording?.invoke()
                    break
                }

                delay(1000) // 1 segundo
            }
        }.also { job ->
            job.invokeOnCompletion { throwable ->
                if (throwable != null) {
                    Log.d(TAG, "Contador cancelado")
                    isCountdownActive = false
                    currentCountdown = 0
                }
            }
        }
    }

    /**
     * Returns early once the countdown has reached 0, so a face that is lost or invalid while the
     * video is being finalized neither cancels anything nor fires onStopRecording. Because
     * isProcessingVideo is never cleared here, every later call also returns at this point.
     */
    private fun stopCountdown() {
        // No cortar countdown si está procesando video
        if (isProcessingVideo) return

        countdownJob?.cancel()
        isCountdownActive = false
        currentCountdown = 0

        if (isRecordingStarted) {
            onStopRecording?.invoke()
            isRecordingStarted = false
            Log.d(TAG, "Grabación detenida")
        }
    }

    /**
     * The box is rebuilt from its center and half sizes, so for odd widths the edges fall on .5
     * values. imageRect is not used.
     */
    private fun calculateFaceDimensions(face: Face, imageRect: Rect): FaceDimensions {
        // Calcular las dimensiones reales del rostro basadas en su bounding box
        val centerX = face.boundingBox.centerX().toFloat()
        val centerY = face.boundingBox.centerY().toFloat()

        // Usar el tamaño real del bounding box del rostro en lugar de dimensiones fijas
        val faceWidth = face.boundingBox.width()
        val faceHeight = face.boundingBox.height()

        // Crear rectángulo del rostro basado en el bounding box real
        val halfWidth = faceWidth / 2f
        val halfHeight = faceHeight / 2f

        val rectFaceBox = FaceDimensions(
            centerX = centerX,
            centerY = centerY,
            left = centerX - halfWidth,
            top = centerY - halfHeight,
            right = centerX + halfWidth,
            bottom = centerY + halfHeight,
        )

        return rectFaceBox
    }

    private fun checkIsNoCentered(
        faceDimensions: FaceDimensions,
        imageRect: Rect
    ): Boolean {
        val rectWidth = imageRect.width()
        val rectHeight = imageRect.height()

        // Calcular márgenes dinámicos basados en el tamaño de la cara con un poco más de tolerancia
        val marginPercentage = 0.15f // 15% de tolerancia adicional

        val faceWidth = faceDimensions.right - faceDimensions.left
        val faceHeight = faceDimensions.bottom - faceDimensions.top

        val dynamicMarginX = faceWidth * marginPercentage
        val dynamicMarginY = faceHeight * marginPercentage

        // Verificar si la cara está completamente dentro de la imagen con márgenes aplicados
        return faceDimensions.left < -dynamicMarginX ||
                faceDimensions.right > rectWidth + dynamicMarginX ||
                faceDimensions.top < -dynamicMarginY ||
                faceDimensions.bottom > rectHeight + dynamicMarginY
    }

    private fun checkIsToFar(
        faceDimensions: FaceDimensions,
        imageRect: Rect
    ): Boolean {
        val minScreenPercentage = 0.35f

        // Calcular el tamaño de la cara
        val faceHeight = faceDimensions.bottom - faceDimensions.top
        val faceWidth = faceDimensions.right - faceDimensions.left

        // Verificar si la cara es demasiado pequeña (muy lejos)
        val minFaceHeight = imageRect.height() * minScreenPercentage
        val minFaceWidth = imageRect.width() * minScreenPercentage
        // The check uses <=, so a face exactly at 35% counts as too far. Example: for a 480x640
        // rect, the face must be wider than 168 and taller than 224.
        val isTooFar = faceHeight <= minFaceHeight || faceWidth <= minFaceWidth

        return isTooFar
    }

    // Función para verificar si está muy cerca
    private fun checkIsTooClose(
        faceDimensions: FaceDimensions,
        imageRect: Rect
    ): Boolean {
        val tooCloseFactor = 0.6f

        // Calcular el tamaño de la cara
        val faceHeight = faceDimensions.bottom - faceDimensions.top
        val faceWidth = faceDimensions.right - faceDimensions.left

        // Verificar si la cara es demasiado grande (muy cerca)
        val maxFaceHeight = imageRect.height() * tooCloseFactor
        val maxFaceWidth = imageRect.width() * tooCloseFactor
        // The check uses >=, and either dimension is enough. Example: for 480x640, a width of 288
        // or a height of 384 makes the face too close. Combined with checkIsToFar, the valid band
        // is more than 35% and less than 60% on both axes.
        val isTooClose = faceHeight >= maxFaceHeight || faceWidth >= maxFaceWidth

        return isTooClose
    }

    // Función para verificar si el rostro está de frente (frontal)
    private fun checkIsNotFrontal(face: Face): Boolean {
        val rotationY = face.headEulerAngleY // Rotación alrededor del eje Y (izquierda/derecha)
        val rotationZ = face.headEulerAngleZ // Rotación alrededor del eje Z (inclinación lateral)

        // Los ángulos ideales para vista frontal deberían estar cerca de 0
        // Usamos 15 grados de tolerancia
        val maxAllowedRotationY = 15f  // Para evitar perfiles laterales
        val maxAllowedRotationZ = 15f  // Para evitar inclinación lateral

        // Verificar si cualquiera de las rotaciones excede el límite permitido
        val isNotFrontal = kotlin.math.abs(rotationY) > maxAllowedRotationY ||
                kotlin.math.abs(rotationZ) > maxAllowedRotationZ

        if (isNotFrontal) {
            Log.d(TAG, "Rostro no frontal - RotationY: ${rotationY.toInt()}°, RotationZ: ${rotationZ.toInt()}°")
        }

        return isNotFrontal
    }
}
