/*
 * Page dots tied to a ViewPager. Selecting a page redraws the dots, and notifyDataSetChanged
 * refreshes visibility after the adapter's page count changes.
 */
package com.elmemex.weather.wight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A dot per page of its ViewPager, the current page's dot filled.
 */
class SimplePagerIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var viewPager: ViewPager? = null
    private val dot = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    /**
     * 4 dp in pixels; for example, 12 px at density 3.
     */
    private val radius = 4 * resources.displayMetrics.density

    /**
     * Read from the adapter on every use; 0 with no pager or no adapter.
     */
    val count get() = viewPager?.adapter?.count ?: 0

    fun setViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        // Each call adds another page listener to the pager.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = invalidate()
        })
        notifyDataSetChanged()
    }

    fun notifyDataSetChanged() {
        // With one page or none the dots are hidden but keep their space.
        visibility = if (count > 1) VISIBLE else INVISIBLE
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val current = viewPager?.currentItem ?: 0
        // Dot centers sit four radii apart, which leaves one dot's width between neighbours.
        val step = radius * 4
        // Centers the row. With count 3, width 300 and radius 4, step is 16 and the dots sit at
        // 134, 150 and 166.
        var x = width / 2f - step * (count - 1) / 2
        for (i in 0 until count) {
            // Unselected dots are drawn at about 40% opacity.
            dot.alpha = if (i == current) 255 else 100
            canvas.drawCircle(x, height / 2f, radius, dot)
            x += step
        }
    }
}
