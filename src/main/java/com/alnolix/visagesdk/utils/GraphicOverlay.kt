package com.alnolix.visagesdk.utils

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/**
 * View laid over the camera preview that draws the graphics the face analysis adds for each frame.
 * Graphics are added from the analysis callbacks and drawn on the UI thread, so the list is guarded.
 */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val lock = Any()
    private val graphics = mutableListOf<Graphic>()

    /**
     * One drawable element of the overlay; it maps its own coordinates onto the overlay's size.
     */
    abstract class Graphic(protected val overlay: GraphicOverlay) {
        abstract fun draw(canvas: Canvas)
    }

    fun clear() {
        synchronized(lock) { graphics.clear() }
        // postInvalidate works from any thread, so clear can be called from the analysis
        // callbacks.
        postInvalidate()
    }

    fun add(graphic: Graphic) {
        // add does not invalidate: the graphic appears on the next redraw, such as the one clear
        // posts.
        synchronized(lock) { graphics.add(graphic) }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawing holds the lock, so add and clear wait for a draw in progress.
        synchronized(lock) { graphics.forEach { it.draw(canvas) } }
    }
}
