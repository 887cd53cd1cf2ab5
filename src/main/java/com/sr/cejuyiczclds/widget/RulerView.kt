/*
 * Draws ticks from the top down, one per millimetre, until the view's height, placing each from
 * the display's reported vertical density; every tenth tick gets its centimetre number beside it.
 */
package com.sr.cejuyiczclds.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A ruler at real size along the left edge: a tick every millimetre, longer every 5 mm, and the
 * centimetres numbered.
 */
class RulerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /** Pixels in one millimetre, from the display's vertical density (dots per inch / 25.4). */
    val pxPerMm: Float get() = resources.displayMetrics.ydpi / 25.4f

    private val line = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; strokeWidth = 2f }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textSize = 32f }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var mm = 0
        // Each position is mm × pxPerMm, not a running sum, so rounding does not build up; at 420
        // dpi one millimetre is about 16.5 px.
        while (mm * pxPerMm <= height) {
            val y = mm * pxPerMm
            // Lengths are 8, 5 and 3 mm, tested in that order so the centimetre case wins over the
            // 5 mm one.
            val length = when {
                mm % 10 == 0 -> pxPerMm * 8
                mm % 5 == 0 -> pxPerMm * 5
                else -> pxPerMm * 3
            }
            canvas.drawLine(0f, y, length, y, line)
            if (mm % 10 == 0) {
                // A third of the text below the tick, moved in where the label would leave the view.
                val baseline = (y + text.textSize / 3).coerceAtMost(height - text.descent()).coerceAtLeast(-text.ascent())
                canvas.drawText("${mm / 10}", length + 8f, baseline, text)
            }
            mm++
        }
    }
}
