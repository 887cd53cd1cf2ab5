/*
 * Draws an hourly forecast chart: a temperature polyline with degree labels, weather icons and
 * descriptions, time labels, and wind-power dots along a second horizontal line. Entries are
 * appended with addHourlyData or addAllHourlyData, both of which invalidate. onMeasure sets a
 * fixed size and averages the temperatures, and onDraw walks the list once, placing entry i at
 * verticalLineFirstX + hourlyWidthAvg * i. Every vertical position is a lazy value chained from
 * measured text heights and dp sizes scaled to a 1080-pixel-wide screen. While the view is
 * attached, EventBus text-size events resize both text paints and redraw.
 */
package com.elmemex.weather.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.elmemex.base.util.DeviceUtils
import com.elmemex.weather.R
import com.elmemex.weather.api.WeatherBean.Data.Forecast1hBean
import com.elmemex.weather.api.getWeatherIcon
import com.elmemex.weather.ui.AbstractHomeActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.floor

class HourPrediction @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    View(context, attributeSet) {

    //每小时的数据
    private val hourlyPredictionData: ArrayList<Forecast1hBean> by lazy {
        // Insertion order is column order: index 0 starts the curve and is the leftmost column.
        arrayListOf<Forecast1hBean>()
    }

    /**
     * 平均气温
     */
    private var avgTemperature: Float = 0.0f

    //字体颜色
    var textColor: Int = R.color.default_text_color
        set(value) {
            // The property holds a color resource id, not a color; each assignment resolves it and
            // pushes it into all five paints.
            field = value
            linePaint.color = ContextCompat.getColor(context, textColor)
            textPaint.color = ContextCompat.getColor(context, textColor)
            curvePaint.color = ContextCompat.getColor(context, textColor)
            smallTextPaint.color = ContextCompat.getColor(context, textColor)
            circularPaint.color = ContextCompat.getColor(context, textColor)
        }

    private val screenWidth by lazy { DeviceUtils.getScreenWidth(context) }

    private val linePaint by lazy { Paint().apply { strokeWidth = 2f } }
    private val textPaint by lazy { Paint() }
    private val curvePaint by lazy { Paint().apply { strokeWidth = 2f } }
    private val smallTextPaint by lazy { Paint() }
    private val circularPaint by lazy { Paint() }
    /**
     * Scratch rect shared by every getTextBounds call, so each reader measures its own string
     * right before reading it.
     */
    private val textBounds = Rect()
    /**
     * Measures a capital T, so the value tracks the paint size set in init, since the lazy value
     * is first read after init has run.
     */
    private val smallTextHeight: Float by lazy {
        smallTextPaint.getTextBounds("T", 0, 1, textBounds)
        textBounds.height().toFloat()
    }

    private val textHeight: Float by lazy {
        textPaint.getTextBounds("T", 0, 1, textBounds)
        textBounds.height().toFloat()
    }
    private val curvePath by lazy { Path() }

    /**
     * Column lines get an extra text row (chartTextHeight) below the curve area for the weather
     * description.
     */
    private val verticalLineHeight by lazy {
        dp2px(107).fitSize() + chartTextHeight
    }
    private val verticalLineFirstX by lazy { dp2px(57).fitSize() }
    private val verticalLineStartY by lazy { dp2px(9).fitSize() }
    private val verticalLineEndY by lazy { verticalLineStartY + verticalLineHeight }
    private val horizontalLineStartX by lazy { dp2px(44).fitSize() }
    /**
     * Equals verticalLineEndY + verticalLineStartY, so the baseline sits one top margin below the
     * column lines.
     */
    private val firstHorizontalLineY by lazy { verticalLineHeight + verticalLineStartY * 2 }

    //风速的线
    private val speedLineStartY by lazy { firstHorizontalLineY + dp2px(23).fitSize() }
    private val speedTextDesY by lazy { speedLineStartY + dp2px(8).fitSize() }
    private val dateTimeY by lazy { speedTextDesY + dp2px(11).fitSize() }
    /**
     * Becomes the measured height: date row below dateTimeY plus one normal and one small text
     * height.
     */
    private val totalHeight by lazy { dateTimeY + dp2px(11).fitSize() + textHeight + smallTextHeight }

    private val iconSize by lazy { hourlyWidthAvg * 0.4f }
    private val iconY by lazy {
        // Simplifies to verticalLineEndY - iconSize - chartTextHeight, leaving one text row plus
        // padding between the icon and the line ends.
        firstHorizontalLineY - iconSize - (firstHorizontalLineY - verticalLineEndY) - chartTextHeight
    }
    private val skyPaddingTop by lazy { dp2px(10).fitSize() }
    private val skyY by lazy {
        // Works out to exactly verticalLineEndY: iconY + iconSize is verticalLineEndY - textHeight
        // - skyPaddingTop, and this adds both back.
        iconY + skyPaddingTop + iconSize + textHeight
    }
    private val chartTextHeight by lazy { textHeight + skyPaddingTop }

    /**
     * Column spacing; iconSize is 40% of it.
     */
    private val hourlyWidthAvg by lazy { dp2px(60).fitSize() }
    private val curveMarginTop by lazy { dp2px(18).fitSize() }
    /**
     * Reserves the icon and its text row so the lowest curve point stays above the icons.
     */
    private val curveMarginBottom by lazy { dp2px(13).fitSize() + iconSize + chartTextHeight }

    /**
     * Lazy like the heights it reaches (textHeight, chartTextHeight, verticalLineHeight), so they
     * are fixed from the paints once the init block has sized them. Later text size changes don't
     * move them.
     */
    private val curveHeight by lazy { verticalLineHeight - curveMarginTop - curveMarginBottom }
    /**
     * Equals iconY minus the scaled 13dp, so the coldest point sits 13dp (scaled) above the icon
     * tops; the warmest sits at verticalLineStartY + curveMarginTop.
     */
    private val curveEndY by lazy { verticalLineStartY + verticalLineHeight - curveMarginBottom }

    /**
     * Raw pixels, not passed through fitSize.
     */
    private val circularRadius = 8f

    init {
        linePaint.color = ContextCompat.getColor(context, textColor)
        linePaint.textSize = dp2px(1).fitSize()
        linePaint.isAntiAlias = true

        textPaint.color = ContextCompat.getColor(context, textColor)
        // Scaled 13sp plus AbstractHomeActivity.saveTextSizeRelative in pixels, so an offset
        // already chosen applies when the view is created.
        textPaint.textSize =
            13f.toSp().fitSize() + AbstractHomeActivity.saveTextSizeRelative
        textPaint.isAntiAlias = true

        curvePaint.color = ContextCompat.getColor(context, textColor)
        curvePaint.style = Paint.Style.STROKE
        curvePaint.isAntiAlias = true

        smallTextPaint.color = ContextCompat.getColor(context, textColor)
        smallTextPaint.textSize =
            9f.toSp().fitSize() + AbstractHomeActivity.saveTextSizeRelative
        smallTextPaint.isAntiAlias = true

        circularPaint.style = Paint.Style.FILL
        circularPaint.color = ContextCompat.getColor(context, textColor)
        circularPaint.isAntiAlias = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The incoming specs are overridden: width always leaves room for 24 columns regardless of
        // how many entries exist.
        setMeasuredDimension(
            verticalLineFirstX.toInt() + 20 + hourlyWidthAvg.toInt() * 24,
            totalHeight.toInt()
        )
        var sum = 0.0
        var sumNumber = 0
        hourlyPredictionData.forEach {
            it.degree.toDoubleOrNull()?.let {
                sum += it
                sumNumber++
            }
        }

        // With no parseable degree this is 0.0 / 0, which gives NaN.
        avgTemperature = (sum / sumNumber).toFloat()
    }

    override fun onDraw(canvas: Canvas?) {
        // Reset every frame so lineTo calls don't extend the previous frame's points.
        curvePath.reset()
        super.onDraw(canvas)
        // Guards maxBy and minBy below, which need a non-empty list.
        if (hourlyPredictionData.isEmpty()) {
            return
        }
        // An unparseable degree maps to 1000 here and -1000 below, so one bad entry wins the max
        // or the min and the check after it aborts the whole draw.
        val temperatureMax = hourlyPredictionData.maxBy { it.degree.toDoubleOrNull() ?: 1000.0 }
            .degree.toDoubleOrNull() ?: 1000.0
        val temperatureMin = hourlyPredictionData.minBy { it.degree.toDoubleOrNull() ?: -1000.0 }
            .degree.toDoubleOrNull() ?: -1000.0
        // Equal temperatures (or a single entry) have no spread: 1 puts every point at the bottom
        // of the curve instead of at NaN.
        val temperatureDifference = (temperatureMax - temperatureMin).takeIf { it > 0 } ?: 1.0
        if (temperatureMin == -1000.0 || temperatureMax == 1000.0) {
            return
        }

        // Adding 0.5 before floor rounds to the nearest degree: 23.5 -> 24 and -3.7 -> -4.
        canvas?.drawText("${floor(temperatureMax + 0.5).toInt()}°", dp2px(14), dp2px(29), textPaint)
        canvas?.drawText("${floor(temperatureMin + 0.5).toInt()}°", dp2px(14), dp2px(73), textPaint)
        //绘制底线
        canvas?.drawLine(
            horizontalLineStartX,
            firstHorizontalLineY,
            (width - 20).toFloat(),
            firstHorizontalLineY,
            linePaint
        )
        //绘制风速线
        canvas?.drawLine(
            horizontalLineStartX,
            speedLineStartY,
            (width - 20).toFloat(),
            speedLineStartY,
            linePaint
        )

        // The label baseline is lowered by half its height so the text sits centred on the wind
        // line.
        val windPowerText = context.resources.getString(R.string.windPower)
        textPaint.getTextBounds(windPowerText, 0, windPowerText.length, textBounds)
        canvas?.drawText(
            windPowerText,
            dp2px(14),
            speedLineStartY + textBounds.height().toFloat() / 2,
            textPaint
        )

        hourlyPredictionData.forEachIndexed { index: Int, hourlyBean: Forecast1hBean ->

            canvas?.drawLine(
                verticalLineFirstX + hourlyWidthAvg * index,
                verticalLineStartY,
                verticalLineFirstX + hourlyWidthAvg * index,
                verticalLineEndY,
                linePaint
            )

            val targetDegreeD = hourlyBean.degree.toDoubleOrNull() ?: return@forEachIndexed
            val pointX = verticalLineFirstX + hourlyWidthAvg * index
            val pointY =
                curveEndY - (curveHeight / temperatureDifference * (targetDegreeD - temperatureMin)).toFloat()
            val degreeText = hourlyBean.degree + "°"
            smallTextPaint.getTextBounds(degreeText, 0, degreeText.length, textBounds)
            canvas?.apply {
                drawText(
                    degreeText,
                    pointX - textBounds.width() / 2,
                    pointY - textBounds.height() - dp2px(1).fitSize(),
                    smallTextPaint
                )
                if (index == 0) {
                    curvePath.moveTo(pointX, pointY)
                } else {
                    curvePath.lineTo(pointX, pointY)
                }
                // Icon and description are centred in the gap to the right of the point, and the
                // last point has no gap after it, so n entries get n - 1 icons.
                if (index < hourlyPredictionData.size - 1) {

                    // Decoded and scaled anew for every entry on every draw.
                    val icon = BitmapFactory.decodeResource(context.resources, hourlyBean.getWeatherIcon())
                    val bitmap = zoomImg(icon, iconSize.toInt(), iconSize.toInt())

                    drawBitmap(
                        bitmap,
                        pointX + (hourlyWidthAvg - iconSize) / 2,
                        iconY,
                        curvePaint
                    )

                    val text = hourlyBean.weather
                    textPaint.getTextBounds(text, 0, text.length, textBounds)
                    drawText(
                        text,
                        pointX + (hourlyWidthAvg - textBounds.width()) / 2,
                        skyY,
                        textPaint
                    )
                }

                // A null time is drawn as the literal label "error".
                val time = hourlyBean.time ?: "error"
                textPaint.getTextBounds(time, 0, time.length, textBounds)
                drawText(
                    time,
                    pointX - textBounds.width().toFloat() / 2,
                    dateTimeY + textBounds.height() + smallTextHeight,
                    textPaint
                )


                // The wind power value gets the unit suffix and is centred under its dot.
                val speedText = hourlyBean.wind_power + "级"
                //绘制风速圆点
                drawCircle(
                    pointX,
                    speedLineStartY,
                    circularRadius,
                    circularPaint
                )
                smallTextPaint.getTextBounds(speedText, 0, speedText.length, textBounds)
                drawText(
                    speedText,
                    pointX - textBounds.width().toFloat() / 2,
                    speedTextDesY + textBounds.height(),
                    smallTextPaint
                )

            }
        }

        // Drawn after the loop, so the polyline lies over the labels and icons.
        canvas?.drawPath(curvePath, curvePaint)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // EventBus throws when an already registered subscriber is registered again. Registering
        // on every attach pairs with the unregistering on detach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Paired with the registration on attach, so a detached view gets no text-size events.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so paint changes and invalidate run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun textSizeChange(changeSize: AbstractHomeActivity.TextSizeChange) {
        setTextViewChange(changeSize.change)
    }

    /**
     * change is added in pixels and may be negative. Labels measured during onDraw follow the new
     * size, but the lazy row positions stay as they were.
     */
    private fun setTextViewChange(change: Int) {
        smallTextPaint.textSize += change
        textPaint.textSize += change
        invalidate()
    }

    /**
     * Converts dp to pixels as a Float through DeviceUtils; callers mostly pass the result through
     * fitSize.
     */
    private fun dp2px(d: Int): Float = DeviceUtils.dp2px(context, d)

    private fun Float.toSp(): Float {
        return DeviceUtils.getSp(context, this)
    }

    /** 添加一组时数据 */
    fun addHourlyData(hourly: Forecast1hBean) {
        this.hourlyPredictionData.add(hourly)
        invalidate()
    }

    /**
     * Appends after existing entries, so replacing the chart means calling cleanHourlyData first.
     */
    fun addAllHourlyData(hourlys: List<Forecast1hBean>) {
        this.hourlyPredictionData.addAll(hourlys)
        invalidate()
    }

    fun cleanHourlyData() {
        this.hourlyPredictionData.clear()
    }

    /**
     *  按屏幕宽度与 1080 的比例缩放尺寸
     * */
    private fun Float.fitSize(): Float {

        // On a 720-pixel-wide screen the factor is 0.667, so a 180-pixel size becomes 120.
        val perWidth = screenWidth.toFloat() / 1080
        return perWidth * this
    }

    /**
     * Width and height scale independently, so a non-square source is stretched; for example,
     * 96x48 to 72x72 scales by 0.75 and 1.5.
     */
    fun zoomImg(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        // 获得图片的宽高
        val width = bm.width
        val height = bm.height
        // 计算缩放比例
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        // 取得想要缩放的matrix参数
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true)
    }
}
