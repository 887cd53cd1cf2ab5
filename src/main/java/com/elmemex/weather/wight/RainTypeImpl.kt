/*
 * Animates rain as slanted white lines over an optional background. generate fills a list of
 * RainHolder drops with random position, length, speed and alpha. onDraw draws every drop, then
 * moves each one down and left, wrapping drops that leave the view.
 */
package com.elmemex.weather.wight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable

/**
 * 下雨动画实现类
 */
class RainTypeImpl(context: Context?, dynamicWeatherView: DynamicWeatherView): BaseType(context, dynamicWeatherView) {

    private val mPaint by lazy {
        Paint()
    }
    /**
     * Scratch reference reused by onDraw for the drop being handled.
     */
    private var r: RainHolder? = null
    private var mRains: ArrayList<RainHolder>? = null

    var mBackground:Drawable? = null
        set(value) {
            field = value
            value?.setBounds(0, 0, width, height)
        }

    init {
        mPaint.isAntiAlias = true
        mPaint.color = Color.WHITE
        mPaint.strokeWidth = 5f
        mRains = ArrayList()
    }

    override fun generate() {
        mBackground?.setBounds(0, 0, width, height)

        // Each call appends 60 more drops to mRains without clearing it; random positions use
        // width and height at call time.
        for(i in 0 until 60){
            val rainHolder = RainHolder(
                getRandom(1, width),
                getRandom(1, height),
                getRandom(dp2px(12f), dp2px(25f)),
                getRandom(dp2px(5f), dp2px(9f)),
                getRandom(20, 100)
            )
            mRains!!.add(rainHolder)
        }

    }

    override fun onDraw(canvas: Canvas) {

        // Drops are created lazily on the first frame when none exist yet.
        if(mRains == null || mRains!!.isEmpty()){
            generate()
        }

        clearCanvas(canvas)

        mBackground?.draw(canvas)

        for (i in mRains!!.indices){
            r = mRains!![i]
            mPaint.alpha = r!!.a
            // Each drop is a line from (x, y) to (x - l*0.1, y + l); for l of 50 the lower end
            // sits 5 px left of and 50 px below the top end.
            canvas.drawLine(r!!.x.toFloat(), r!!.y.toFloat(), r!!.x.toFloat() - r!!.l * 0.1f, r!!.y.toFloat() + r!!.l, mPaint)
        }
        for (i in mRains!!.indices){
            r = mRains!![i]
            r!!.y += r!!.s
            // The horizontal step is l*0.1 truncated to an int, so a 50 px drop moves 5 px left
            // per frame while falling s px.
            r!!.x -= (r!!.l * 0.1f).toInt()
            if(r!!.y > height){
                // Restarting at -l puts the whole line just above the top edge.
                r!!.y = -r!!.l
            }
            if(r!!.x < 0){
                // Leaving the left edge re-enters from the right, placed l beyond width.
                r!!.x = width + r!!.l
            }else if(r!!.x > width){
                r!!.x = -r!!.l
            }
        }
    }

    private inner class RainHolder(x: Int, y: Int, l: Int, s: Int, a: Int) {
        internal var x = 0
        internal var y = 0
        internal var l = 0
        internal var s = 0
        internal var a = 0

        init {
            this.x = x
            this.y = y
            this.l = l
            this.s = s
            this.a = a
        }
    }

}
