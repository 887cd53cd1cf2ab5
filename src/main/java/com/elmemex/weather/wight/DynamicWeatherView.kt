/*
 * A view that animates its scene by redrawing itself about every 16 ms while shown. Assigning a
 * scene lays it out at once and starts drawing. A size change lays the scene out again.
 */
package com.elmemex.weather.wight

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/**
 * Animated weather background: draws its [type] frame after frame while it is shown.
 */
class DynamicWeatherView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var type: BaseType? = null
        set(value) {
            field = value
            // generate runs before the first frame, so the scene is laid out for the current size.
            value?.generate()
            invalidate()
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The scene reads the view's size, so it must be laid out again here.
        type?.generate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val type = type ?: return
        type.onDraw(canvas)
        // Each frame queues the next. Once the view is hidden the loop stops, and it goes on only
        // after something redraws the view.
        if (isShown) postInvalidateDelayed(FRAME_MS)
    }

    companion object {
        private const val FRAME_MS = 16L
    }
}
