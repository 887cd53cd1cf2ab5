/*
 * setDegree clamps a level and requests a redraw; onDraw paints a grey 240° track and a red arc
 * over it whose sweep grows linearly with the level.
 */
package com.sr.cejuyiczclds.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * Decibel gauge: an arc from 0 to 120 dB filled up to the current level.
 */
class DecibelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var degree = 0
        private set

    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 24f; color = Color.LTGRAY }
    private val level = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 24f; color = Color.rgb(229, 57, 53) }
    private val oval = RectF()

    fun setDegree(degree: Int) {
        // Out of range values are clamped, so 150 draws a full arc and -5 draws none.
        this.degree = degree.coerceIn(0, MAX)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val r = min(width, height) / 2f - 24f
        oval.set(width / 2f - r, height / 2f - r, width / 2f + r, height / 2f + r)
        // Starts at 150°, lower left, and runs clockwise round the top to 30°, leaving the gap at
        // the bottom.
        canvas.drawArc(oval, 150f, 240f, false, track)
        // 60 dB gives 240 × 60 / 120 = 120°, half the track.
        canvas.drawArc(oval, 150f, 240f * degree / MAX, false, level)
    }

    companion object {
        const val MAX = 120
    }
}
