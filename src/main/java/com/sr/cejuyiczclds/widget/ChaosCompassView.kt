/*
 * setVal stores a heading and redraws. onDraw writes the heading at the centre, then rotates the
 * canvas to draw the ring and its north dot, restoring it afterwards so the rotation does not
 * carry over.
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
 * Compass dial: the ring with its north mark turns against the heading, which is shown in
 * degrees in the middle.
 */
class ChaosCompassView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /** The heading in degrees, 0 to 360. */
    var value = 0f
        private set

    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 6f; color = Color.DKGRAY }
    private val north = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textAlign = Paint.Align.CENTER; textSize = 48f }

    fun setVal(value: Float) {
        // Not clamped or wrapped.
        this.value = value
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val r = min(cx, cy) * 0.8f
        // toInt truncates, so 359.9 shows 359°; moving down a third of the text size roughly
        // centres the digits on cy.
        canvas.drawText("${value.toInt()}°", cx, cy + text.textSize / 3, text)
        canvas.save()
        // Heading 90 turns the dial 90° anticlockwise, putting the top dot, north, on the left.
        canvas.rotate(-value, cx, cy)
        canvas.drawCircle(cx, cy, r, ring)
        canvas.drawCircle(cx, cy - r, 14f, north)
        canvas.restore()
    }
}
