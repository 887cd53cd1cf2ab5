/*
 * setAngles stores two tilts in degrees and redraws; onDraw draws a ring and places a bubble
 * offset linearly by each tilt, clamped to ±90 so the bubble's centre stops on the ring.
 */
package com.sr.cejuyiczclds.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * Spirit level: a bubble that moves away from the centre by the tilt (90° reaches the rim).
 */
class LevelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var angleX = 0f
    private var angleY = 0f
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 4f; color = Color.DKGRAY }
    private val bubble = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(67, 160, 71) }

    fun setAngles(x: Float, y: Float) {
        angleX = x
        angleY = y
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        // On a 400 × 400 view r = 180: x = 45 moves the bubble 90 px right, and its radius is 30.
        val r = min(cx, cy) * 0.9f
        canvas.drawCircle(cx, cy, r, ring)
        // The bubble rises to the high side: right for a positive x, up for a positive y.
        canvas.drawCircle(cx + r * angleX.coerceIn(-90f, 90f) / 90f, cy - r * angleY.coerceIn(-90f, 90f) / 90f, r / 6, bubble)
    }
}
