/*
 * Holds one day's forecast as nullable raw fields and turns them into display text through getters
 * that recompute on every read. A null field gives "" instead of throwing. The companion checks
 * whether a yyyy-MM-dd string is today or tomorrow. It reuses one Date and one SimpleDateFormat,
 * setting the time before each format.
 */
package com.elmemex.weather.bean

import com.elmemex.base.BaseConstant
import com.elmemex.weather.R
import com.elmemex.weather.ui.activity.Language
import com.elmemex.weather.ui.activity.language
import com.elmemex.weather.utils.aqiToDegree
import com.elmemex.weather.utils.codeToWeatherImageId
import com.elmemex.weather.utils.codeToWeatherString
import com.elmemex.weather.utils.dateToWeek
import com.elmemex.weather.utils.fengDegree
import com.elmemex.weather.utils.fengXiang

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

class DailyBean {
    var date: String? = null //(yyyy-MM-dd)
    var skycon: String? = null
    var minTemperature: Double? = null
    var maxTemperature: Double? = null
    var aqiAvg: Double? = null
    var speedAvg: Double? = null
    var directionAvg: Double? = null
    var presAvg: Double? = null
    var ultravioletDesc: String? = null //紫外线
    var comfortDesc: String? = null //体感
    var carWashingDesc: String? = null //洗车
    var coldRiskDesc: String? = null //感冒
    var dressingDes: String? = null //穿衣建议

    val skyconDes get() = BaseConstant.context.getString(codeToWeatherString(skycon))

    val skyconIcon get() = codeToWeatherImageId(skycon)

    /**
     * Pattern "0" keeps no fraction digits and rounds half-even: 23.6 gives "24" and 22.5 gives
     * "22".
     */
    private val df = DecimalFormat("0")

    val weekDes get() = if (date == null) "" else dateToWeek("yyyy-MM-dd", date!!)

    /**
     * Needs exactly three dash-separated parts. A month part of 03 with a day part of 05 gives
     * "3","5" under zh_CN and "March","5" otherwise. A non-numeric part makes toInt throw.
     */
    val dateDes: String
        get() =
            if (date == null) ""
            else if (date!!.split("-").size == 3) {
                val ds = date!!.split("-")
                val month = ds[1].toInt()
                val day = ds[2].toInt()
                if (language == Language.zh_CN) String.format(dateResStr, month.toString(), day.toString())
                else String.format(dateResStr, when (month - 1) {
                    0 -> "January"
                    1 -> "February"
                    2 -> "March"
                    3 -> "April"
                    4 -> "May"
                    5 -> "June"
                    6 -> "July"
                    7 -> "August"
                    8 -> "September"
                    9 -> "October"
                    10 -> "November"
                    11 -> "December"
                    else -> "Undecimber"
                }, day.toString())
            } else ""

    val minTemperatureDes: String get() = if (minTemperature != null) df.format(minTemperature) else ""
    val maxTemperatureDes: String get() = if (maxTemperature != null) df.format(maxTemperature) else ""

    /**
     * Adding 0.5 before toInt rounds half up for non-negative values: 42.5 gives 43 and 42.4 gives
     * 42.
     */
    val aqiAvgDes: String get() = if (aqiAvg != null) aqiToDegree((aqiAvg!! + 0.5).toInt()) else ""

    val speedAvgDes: String get() = if (speedAvg != null) fengDegree(speedAvg!!) else ""

    val directionDes: String get() = if (directionAvg != null) fengXiang(directionAvg) else ""

    /**
     * Divides by 1000 before formatting, so 101325 gives "101kPa".
     */
    val presAvgDes: String get() = if (presAvg != null) df.format(presAvg!! / 1000) + "kPa" else ""

    companion object {
        /**
         * Lazy, so the string resource is read only when dateDes first needs it.
         */
        private val dateResStr by lazy { BaseConstant.context.resources.getString(R.string.date) }
        private val sdf = SimpleDateFormat("yyyy-MM-dd")
        private val date_ = Date()

        private fun getTodayDate(): String {
            date_.time = System.currentTimeMillis()
            return sdf.format(date_) ?: ""
        }

        private fun getTomorrowDate(): String {
            // One day is 86,400,000 ms, which still fits in Int before it is added to the Long
            // time.
            date_.time = System.currentTimeMillis() + 1000 * 60 * 60 * 24
            return sdf.format(date_) ?: ""
        }

        fun isToday(date: String) = getTodayDate() == date

        fun isTomorrow(date: String) = getTomorrowDate() == date
    }
}
