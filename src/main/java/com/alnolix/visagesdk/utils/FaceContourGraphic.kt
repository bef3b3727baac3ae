/*
 * Draws one detected face on the GraphicOverlay. Its colour is fixed from the status when it is
 * built. setCountdownInfo and setShowCorners choose what draw paints, and draw maps the face's
 * bounding box from frame coordinates onto the overlay each time it runs.
 */
package com.alnolix.visagesdk.utils

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.google.mlkit.vision.face.Face
import kotlin.math.max

/**
 * Draws the corners of a face box, coloured by its status, and the countdown number while it runs.
 * The box is mapped from the analysed frame (imageRect, upright) onto the overlay the way the
 * preview fills it: scaled to cover, centred, and mirrored for the front camera.
 */
class FaceContourGraphic(
    overlay: GraphicOverlay,
    private val face: Face,
    private val imageRect: Rect,
    @Suppress("UNUSED_PARAMETER") onSuccessCallback: (FaceStatus) -> Unit,
    private val faceStatus: FaceStatus,
) : GraphicOverlay.Graphic(overlay) {

    companion object {
        private const val CORNER_FRACTION = 0.2f
        private const val STROKE_WIDTH = 8f
        private const val COUNTDOWN_TEXT_SIZE = 160f
    }

    /**
     * Countdown starts inactive, so a graphic drawn before setCountdownInfo shows only its
     * corners.
     */
    private var countdown = 0
    private var isCountdownActive = false
    private var showCorners = true

    private val cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = STROKE_WIDTH
        strokeCap = Paint.Cap.ROUND
        // The colour is chosen once here; a face whose status changes needs a new graphic to
        // change colour.
        color = statusColor(faceStatus)
    }

    private val countdownPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = COUNTDOWN_TEXT_SIZE
        textAlign = Paint.Align.CENTER
        setShadowLayer(8f, 0f, 0f, Color.BLACK)
    }

    fun setCountdownInfo(countdown: Int, isActive: Boolean) {
        this.countdown = countdown
        this.isCountdownActive = isActive
    }

    fun setShowCorners(show: Boolean) {
        showCorners = show
    }

    override fun draw(canvas: Canvas) {
        val box = mapToOverlay(face.boundingBox)
        if (showCorners) {
            drawCorners(canvas, box)
        }
        if (isCountdownActive) {
            // Text is placed by its baseline, and ascent is negative, so subtracting half of
            // descent plus ascent centres the digits on the box. With ascent -150 and descent 40,
            // the baseline sits 55 px below the centre.
            val baseline = box.centerY() - (countdownPaint.descent() + countdownPaint.ascent()) / 2
            canvas.drawText(countdown.toString(), box.centerX(), baseline, countdownPaint)
        }
    }

    /**
     * The when covers every FaceStatus, so a new status will not compile until it gets a colour
     * here. TOO_CLOSE and TOO_FAR share one.
     */
    private fun statusColor(status: FaceStatus): Int = when (status) {
        FaceStatus.VALID -> Color.rgb(0x43, 0xA0, 0x47)
        FaceStatus.TOO_CLOSE, FaceStatus.TOO_FAR -> Color.rgb(0xFB, 0x8C, 0x00)
        FaceStatus.NOT_CENTERED -> Color.rgb(0xFD, 0xD8, 0x35)
        FaceStatus.NO_FACE -> Color.rgb(0xE5, 0x39, 0x35)
    }

    private fun mapToOverlay(box: Rect): RectF {
        // Cover scaling takes the larger ratio, so the frame fills the overlay and overflows one
        // axis. For a 480x640 frame on a 1080x1920 overlay, scale = max(2.25, 3.0) = 3.0 and the
        // frame becomes 1440x1920. offsetX = (1080 - 1440) / 2 = -180, so it is cropped equally on
        // both sides.
        val scale = max(
            overlay.width / imageRect.width().toFloat(),
            overlay.height / imageRect.height().toFloat()
        )
        val offsetX = (overlay.width - imageRect.width() * scale) / 2
        val offsetY = (overlay.height - imageRect.height() * scale) / 2
        var left = box.left * scale + offsetX
        var right = box.right * scale + offsetX
        // The front preview is mirrored, so the box is reflected across the overlay width and its
        // sides are swapped so that left stays the smaller value. On a 1080 wide overlay, 100..300
        // becomes 780..980.
        if (Constants.CAMERA_FACING == CameraFacing.FRONT) {
            val mirroredLeft = overlay.width - right
            right = overlay.width - left
            left = mirroredLeft
        }
        return RectF(left, box.top * scale + offsetY, right, box.bottom * scale + offsetY)
    }

    private fun drawCorners(canvas: Canvas, box: RectF) {
        // Each corner's arms are a fifth of the box's width and height, so the marks grow and
        // shrink with the face.
        val dx = box.width() * CORNER_FRACTION
        val dy = box.height() * CORNER_FRACTION
        canvas.drawLine(box.left, box.top, box.left + dx, box.top, cornerPaint)
        canvas.drawLine(box.left, box.top, box.left, box.top + dy, cornerPaint)
        canvas.drawLine(box.right, box.top, box.right - dx, box.top, cornerPaint)
        canvas.drawLine(box.right, box.top, box.right, box.top + dy, cornerPaint)
        canvas.drawLine(box.left, box.bottom, box.left + dx, box.bottom, cornerPaint)
        canvas.drawLine(box.left, box.bottom, box.left, box.bottom - dy, cornerPaint)
        canvas.drawLine(box.right, box.bottom, box.right - dx, box.bottom, cornerPaint)
        canvas.drawLine(box.right, box.bottom, box.right, box.bottom - dy, cornerPaint)
    }
}
