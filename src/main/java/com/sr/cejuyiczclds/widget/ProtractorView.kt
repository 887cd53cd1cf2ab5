/*
 * Each touch turns the nearer of two arms toward the touch point, reports the new angle to
 * onAngleChange and redraws; both arms start from the centre of the bottom edge.
 */
package com.sr.cejuyiczclds.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Protractor: two arms from the centre of the bottom edge; a touch moves the nearer arm to point
 * at it, and [angle] is the angle between the arms.
 */
class ProtractorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /** Arm directions in degrees, 0 pointing right and 180 left. */
    private val arms = floatArrayOf(30f, 150f)
    var onAngleChange: ((Float) -> Unit)? = null

    /**
     * Arms stay within 0..180, so this is at most 180; the starting arms give 120.
     */
    val angle get() = abs(arms[0] - arms[1])

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.YELLOW; strokeWidth = 6f; style = Paint.Style.STROKE }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Direction from the bottom centre with y flipped so up is positive: a touch 100 px
        // straight above gives 90°, and one below the edge is clamped to 0.
        val direction = Math.toDegrees(atan2((height - event.y).toDouble(), (event.x - width / 2f).toDouble()))
            .toFloat().coerceIn(0f, 180f)
        // Ties go to arm 0: with arms at 30 and 150, a touch at 90 moves arm 0.
        val nearer = if (abs(arms[0] - direction) <= abs(arms[1] - direction)) 0 else 1
        arms[nearer] = direction
        onAngleChange?.invoke(angle)
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height.toFloat()
        val r = minOf(cx, cy) * 0.9f
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, 180f, 180f, false, paint)
        for (arm in arms) {
            val radians = Math.toRadians(arm.toDouble())
            // y is subtracted because canvas y grows downward.
            canvas.drawLine(cx, cy, cx + r * cos(radians).toFloat(), cy - r * sin(radians).toFloat(), paint)
        }
    }
}
