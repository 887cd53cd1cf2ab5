/*
 * Holds one hour's raw forecast values as nullable fields and turns them into display strings each
 * time they are read. Each computed property passes its field to a shared utility or formats it
 * directly, and uses a fallback text when the field is null.
 */
package com.elmemex.weather.bean

import com.elmemex.base.BaseConstant
import com.elmemex.weather.utils.aqiToDegree
import com.elmemex.weather.utils.codeToWeatherString
import com.elmemex.weather.utils.fengDegree

class HourlyBean {
    var dateTime: String? = null
    var temperature: Double? = null
    var aqi: Int? = null
    var sky: String? = null
    var speed: Double? = null
    val skyDes: String
        get() = BaseConstant.context.getString(codeToWeatherString(sky))
    val dateTimeDes: String
        get() {
            // Keeps the text after the single space, e.g. "X 14:00" gives "14:00". A null value,
            // no space, or more than one space gives the unknown text.
            dateTime?.let {
                val parts = it.split(" ")
                if (parts.size == 2) {
                    return parts[1]
                }
            }
            return "未知"
        }
    val temperatureDes: String
        get() {
            temperature?.let {
                return "$it°"
            }
            return "未知"
        }
    val aqiDes: String
        get() {
            aqi?.let {
                return aqiToDegree((it + 0.5).toInt())
            }
            return ""
        }
    val speedDes: String
        get() {
            // A missing speed is graded as 0.0 rather than falling back to a placeholder.
            return fengDegree(speed ?: 0.0)
        }

    companion object {
        fun getSpeedDes(speed1: Double, speed2: Double): String {
            // Grades the mean of two speeds, e.g. 3.0 and 5.0 are graded as 4.0.
            return fengDegree((speed1 + speed2) / 2)
        }
    }
}
