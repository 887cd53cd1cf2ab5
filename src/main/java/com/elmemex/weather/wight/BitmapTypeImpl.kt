/*
 * Draws an animated weather scene: a background drawable chosen from the sky code, plus up to five
 * copies of the yun1 bitmap that drift sideways. Setting sky calls generate. Once the view has a
 * size, generate creates the BitmapHolder entries and then lets setBackgroundAndBitmap pick the
 * background, set count and, when count changes, lay out the holders. onDraw paints the background
 * and the first count holders, then shifts every holder by one pixel, reversing at the view edges,
 * so each frame advances the animation.
 */
package com.elmemex.weather.wight

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.elmemex.weather.R

class BitmapTypeImpl(context: Context?, dynamicWeatherView: DynamicWeatherView): BaseType(context, dynamicWeatherView) {

    /**
     * Holds the five moving bitmaps. Only generate fills it, and it stays empty until width and
     * height are both non-zero.
     */
    private val bitmap by lazy {
        ArrayList<BitmapHolder>()
    }
    /**
     * Bounds are set to the current size on assignment; generate sets them again, so a drawable
     * assigned before layout still fills the view later.
     */
    var mBackground:Drawable? = null
        set(value) {
            field = value
            value?.setBounds(0, 0, width, height)
        }

    private val paint by lazy {
        Paint()
    }

    var sky:String? = null
        set(value) {
            field = value
            // Each change of sky re-runs generate, which swaps the background and, when count
            // changes, repositions the bitmaps.
            generate()
        }

    /**
     * count is how many holders onDraw paints; preCount is the count the last layout was made for,
     * used to skip re-laying out when it has not changed.
     */
    private var count = 0
    private var preCount = 0

    override fun onDraw(canvas: Canvas?) {
        if(canvas == null) return

        clearCanvas(canvas)

        mBackground?.draw(canvas)
        // Indices past the list size are skipped, so a count of 4 or 5 set while the list is still
        // empty draws nothing.
        for(i in 0 until count){
            if(bitmap.size <= i){
                continue
            }
            val bitmapHolder = bitmap[i]
            bitmapHolder.bitmap?.run {
                canvas.drawBitmap(this, bitmapHolder.x, bitmapHolder.y, paint)
            }
        }
        // Every holder moves, including those beyond count that are not drawn. A holder whose
        // right edge passes width turns left, and one whose x goes below 0 turns right; with width
        // 1080 and a 300 px bitmap, a holder at x 781 flips to moving left.
        for (bitmapHolder in bitmap){
            if(bitmapHolder.x + (bitmapHolder.bitmap?.width ?: 0) > width){
                bitmapHolder.isAdd = false
            }else if(bitmapHolder.x < 0){
                bitmapHolder.isAdd = true
            }
            if(bitmapHolder.isAdd){
                bitmapHolder.x++
            }else{
                bitmapHolder.x--
            }
        }
    }

    override fun generate() {
        // The five holders are created only once, on the first call after the view is measured;
        // later calls reuse them and only refresh the background and layout.
        if(bitmap.isEmpty() && width != 0 && height != 0){
            bitmap.add(BitmapHolder().apply {
                x = getRandom(0, width).toFloat()
                bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.yun1)
            })
            bitmap.add(BitmapHolder().apply {
                x = getRandom(0, width).toFloat()
                bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.yun1)
            })
            bitmap.add(BitmapHolder().apply {
                x = getRandom(0, width).toFloat()
                bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.yun1)
            })
            bitmap.add(BitmapHolder().apply {
                x = getRandom(0, width).toFloat()
                bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.yun1)
            })
            bitmap.add(BitmapHolder().apply {
                x = getRandom(0, width).toFloat()
                bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.yun1)
            })
            // Even indices start moving right and odd ones left; the count 4 and 5 layouts later
            // override these directions.
            bitmap.forEachIndexed { index, bitmapHolder ->
                bitmapHolder.isAdd = index.and(1) == 0
            }
        }
        setBackgroundAndBitmap()
        mBackground?.setBounds(0, 0, width, height)
    }

    private fun setBackgroundAndBitmap(){
        // Without a size, no background is loaded and count is left unchanged.
        if(width == 0 || height == 0){
            return
        }
        //背景
        if(listOf("00").contains(sky)){
            mBackground = ContextCompat.getDrawable(context, R.drawable.sun_day_background)//晴
            if(width != 0 && height != 0){
                count = 4
            }
        }else if(listOf("01").contains(sky)){
            mBackground = ContextCompat.getDrawable(context, R.drawable.cloudy_day_background)//多云
            if(width != 0 && height != 0){
                count = 5
            }
        }else if(listOf("02").contains(sky)){
            mBackground = ContextCompat.getDrawable(context, R.drawable.overcast_background)//阴
            if(width != 0 && height != 0){
                count = 5
            }
        }else if(listOf("13", "14", "15", "16", "17").contains(sky)){
            mBackground = ContextCompat.getDrawable(context, R.drawable.snow_background)//雪
            // For these codes, when count is already zero the method returns here, before the
            // layout step and the preCount update.
            if(count == 0) return
            if(width != 0 && height != 0){
                count = 0
            }
        }else if(listOf("20", "31").contains(sky)){
            mBackground = ContextCompat.getDrawable(context, R.drawable.win_background)//风沙
            if(count == 0) return
            if(width != 0 && height != 0){
                count = 0
            }
        }else if(listOf("29", "30").contains(sky)){
            mBackground = ContextCompat.getDrawable(context, R.drawable.haze_background)//雾霾
            if(count == 0) return
            if(width != 0 && height != 0){
                count = 0
            }
        }

        //图片
        if(count == preCount){
            preCount = count
            return
        }
        if(count == 4) {
            bitmap.forEachIndexed { index, bitmapHolder ->
                when (index) {
                    0 -> {
                        bitmapHolder.isAdd = false
                        bitmapHolder.y = height * 0.20f
                        // Holders 0 and 1 start near the right edge heading left; with width 1080
                        // and a 300 px bitmap, x is 760 and 800.
                        bitmapHolder.x = width - (bitmapHolder.bitmap?.width ?: 0) - 20f
                    }
                    1 -> {
                        bitmapHolder.isAdd = false
                        bitmapHolder.y = height * 0.20f
                        bitmapHolder.x = width - (bitmapHolder.bitmap?.width ?: 0) + 20f
                    }
                    2 -> {
                        bitmapHolder.isAdd = true
                        bitmapHolder.y = height * 0.30f
                        // Holders 2 and 3 start partly off the left edge, with 20% and 80% of
                        // their width hidden, heading right; for a 300 px bitmap, x is -60 and
                        // -240.
                        bitmapHolder.x = -(bitmapHolder.bitmap?.width
                            ?: 0) * 0.2f
                    }
                    3 -> {
                        bitmapHolder.isAdd = true
                        bitmapHolder.y = height * 0.30f
                        bitmapHolder.x = -(bitmapHolder.bitmap?.width
                            ?: 0) * 0.8f
                    }
                }
            }
        }else if(count == 5){
            bitmap.forEachIndexed { index, bitmapHolder ->
                when (index) {
                    0 -> {
                        bitmapHolder.isAdd = false
                        bitmapHolder.y = height * 0.20f
                        bitmapHolder.x = width - (bitmapHolder.bitmap?.width ?: 0) - 50f
                    }
                    1 -> {
                        bitmapHolder.isAdd = false
                        bitmapHolder.y = height * 0.20f
                        bitmapHolder.x = width - (bitmapHolder.bitmap?.width ?: 0) + 20f
                    }
                    2 -> {
                        bitmapHolder.isAdd = true
                        bitmapHolder.y = height * 0.30f
                        bitmapHolder.x = -(bitmapHolder.bitmap?.width
                                ?: 0) * 0.2f
                    }
                    3 -> {
                        bitmapHolder.isAdd = true
                        bitmapHolder.y = height * 0.30f
                        bitmapHolder.x = -(bitmapHolder.bitmap?.width
                                ?: 0) * 0.8f
                    }
                    4 -> {
                        bitmapHolder.isAdd = true
                        bitmapHolder.y = height * 0.40f
                        // The fifth holder, drawn only when count is 5, starts just right of the
                        // centre, heading right.
                        bitmapHolder.x = width/2f + 30f
                    }
                }
            }
        }
        // Recorded so the next call can tell whether the layout needs redoing.
        preCount = count
    }

    /**
     * Position and direction of one moving bitmap; isAdd true means x grows by one each frame,
     * false means it shrinks.
     */
    inner class BitmapHolder{
        var x:Float = 0f
        var y:Float = 0f
        var bitmap:Bitmap? = null
        var isAdd = false
    }

}
