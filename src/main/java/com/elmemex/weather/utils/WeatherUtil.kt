/*
 * Turns raw weather data into display text and Android resource ids. It parses city CSV rows into
 * CityDataBean lists, maps sky codes to string, color and icon resources, and formats AQI,
 * temperature, humidity, pressure, wind and dates as localized text. Functions that return text
 * read their strings through BaseConstant.context, so that context must be set before they run.
 * windToString and fengXiang round a bearing to the nearest multiple of 45 and pass it to the
 * private fengXiang_ for a label; windToString also puts the grade from fengDegree in front.
 */
package com.elmemex.weather.utils

import com.elmemex.base.BaseConstant
import com.elmemex.weather.R
import com.elmemex.weather.bean.CityDataBean
import com.elmemex.weather.ui.activity.Language
import com.elmemex.weather.ui.activity.language
import java.io.FileInputStream
import java.io.InputStream
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Scanner
import kotlin.math.abs
import kotlin.math.floor

/**
 * Only pressureText uses this formatter. The pattern keeps one fraction digit and at least one
 * integer digit, so 0.25 becomes "0.2" under the default half-even rounding.
 */
private val df: DecimalFormat = DecimalFormat("0.0")

/**
 * The first line is skipped as a header, and each later line needs at least seven comma-separated
 * fields in CityDataBean order. Any exception, such as a missing file, an empty file or a short
 * row, is printed and ends the read, so the list holds only the rows parsed before it.
 */
fun readCsv(path: String): ArrayList<CityDataBean> {
    val cityBeanList = ArrayList<CityDataBean>()
    try {
        // use closes the scanner and its file however the read ends.
        Scanner(FileInputStream(path), "UTF-8").use { scanner ->
            scanner.nextLine()
            while (scanner.hasNextLine()) {
                val line = scanner.nextLine().split(",")
                // Fields after the seventh are ignored.
                cityBeanList.add(CityDataBean(line[0], line[1], line[2], line[3], line[4], line[5], line[6]))
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return cityBeanList
}

/**
 * Parses the same way as readCsv(path), but from a stream that is already open, and returns the
 * beans typed as Any.
 */
fun InputStream.readCsv(): ArrayList<Any> {
    val cityBeanList = ArrayList<Any>()
    try {
        // Uses the platform default charset, unlike the path overload, which reads UTF-8. use
        // closes the scanner and this stream however the read ends.
        Scanner(this).use { scanner ->
            scanner.nextLine()
            while (scanner.hasNextLine()) {
                val line = scanner.nextLine().split(",")
                cityBeanList.add(CityDataBean(line[0], line[1], line[2], line[3], line[4], line[5], line[6]))
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return cityBeanList
}

/**
 * aqi描述
 */
fun aqiToDegree(kongQiAqi: Int?): String {
    // Outside zh_CN the number is returned as it is, and a null value becomes the text "null". In
    // zh_CN each band's upper bound is exclusive, so 50 gives good, 120 gives mildPollution, and
    // 300 or more gives seriousPollution.
    if (language != Language.zh_CN) return kongQiAqi.toString()
    val state: Int = if (kongQiAqi != null) {
        when {
            kongQiAqi < 50 -> R.string.excellent
            kongQiAqi < 100 -> R.string.good
            kongQiAqi < 150 -> R.string.mildPollution
            kongQiAqi < 200 -> R.string.moderatePollution
            kongQiAqi < 300 -> R.string.heavyPollution
            else -> R.string.seriousPollution
        }
    } else
        R.string.NULL
    return BaseConstant.context.resources.getString(state)
}

/**
 * skycon
 */
fun codeToWeatherString(str: String?): Int {
    // An unknown or null code maps to R.string.NULL, so the caller always gets a string id.
    return when (str) {
        "CLEAR_DAY" -> R.string.CLEAR_DAY//晴（白天）
        "CLEAR_NIGHT" -> R.string.CLEAR_NIGHT//晴（夜间）
        "PARTLY_CLOUDY_DAY" -> R.string.PARTLY_CLOUDY_DAY//多云（白天）
        "PARTLY_CLOUDY_NIGHT" -> R.string.PARTLY_CLOUDY_NIGHT//多云（夜间）
        "CLOUDY" -> R.string.CLOUDY//阴
        "RAIN" -> R.string.RAIN//雨
        "SNOW" -> R.string.SNOW//雪
        "WIND" -> R.string.WIND//大风
        "HAZE" -> R.string.HAZE//雾霾

        else -> R.string.NULL
    }
}

/**
 * skycon
 */
fun skyToTextColor(str: String?): Int? {
    // Unlike the other mappers, this one returns null for an unknown code, so callers must handle
    // null.
    return when (str) {
        "CLEAR_DAY" -> R.color.sun_day_text//晴（白天）
        "CLEAR_NIGHT" -> R.color.sun_night_text//晴（夜间）
        "PARTLY_CLOUDY_DAY" -> R.color.cloudy_day_text//多云（白天）
        "PARTLY_CLOUDY_NIGHT" -> R.color.cloudy_night_text//多云（夜间）
        "CLOUDY" -> R.color.overcast_day_text//阴
        "RAIN" -> R.color.rain_day_text//雨
        "SNOW" -> R.color.snow_day_text//雪
        "WIND" -> R.color.gale_day_text//大风
        "HAZE" -> R.color.smog_night_text//雾霾

        else -> null
    }
}

/**
 * 天气图标
 */
fun codeToWeatherImageId(str: String?): Int {
    // Both partly cloudy codes share one icon, and an unknown code falls back to the launcher
    // icon.
    return when (str) {
        "CLEAR_DAY" -> R.mipmap.clear_day//晴（白天）
        "CLEAR_NIGHT" -> R.mipmap.clear_night//晴（夜间）
        "PARTLY_CLOUDY_DAY" -> R.mipmap.pratly_cloudy//多云（白天）
        "PARTLY_CLOUDY_NIGHT" -> R.mipmap.pratly_cloudy//多云（夜间）
        "CLOUDY" -> R.mipmap.cloudy//阴
        "RAIN" -> R.mipmap.rain//雨
        "SNOW" -> R.mipmap.snow//雪
        "WIND" -> R.mipmap.wind//大风
        "HAZE" -> R.mipmap.haze//雾霾

        else -> R.mipmap.ic_launcher
    }
}

/**
 * 浮窗天气图标
 */
fun codeToWeatherImageId_FloatView(str: String?): Int {
    // Here clear and partly cloudy have separate day and night icons, and an unknown code falls
    // back to the launcher icon.
    return when (str) {
        "CLEAR_DAY" -> R.mipmap.day_qing//晴（白天）
        "CLEAR_NIGHT" -> R.mipmap.day_qing_n//晴（夜间）
        "PARTLY_CLOUDY_DAY" -> R.mipmap.day_duoyun//多云（白天）
        "PARTLY_CLOUDY_NIGHT" -> R.mipmap.day_duoyun_n//多云（夜间）
        "CLOUDY" -> R.mipmap.day_yin//阴
        "RAIN" -> R.mipmap.day_yu//雨
        "SNOW" -> R.mipmap.day_xue//雪
        "WIND" -> R.mipmap.day_feng//大风
        "HAZE" -> R.mipmap.day_wumai//雾霾

        else -> R.mipmap.ic_launcher
    }
}

/**
 * 把日期转为星期
 */
fun dateToWeek(format: String, dateS: String): String {
    val c: Calendar = Calendar.getInstance()
    val currentTime = System.currentTimeMillis()
    val date: Date = SimpleDateFormat(format).parse(dateS)
    // The gap is measured from the current moment, not by calendar day, and integer division
    // truncates toward zero, so a date 30 minutes ago counts as 0 hours.
    val difSec = (date.time - currentTime) / 1000      //转换为秒
    val difHour = difSec / 60 / 60      //转换为时
    // The ranges share their end points and the first match wins, so 0 is today, -24 is yesterday
    // and 24 is tomorrow. At 15:00, the coming midnight is +9 hours and reads tomorrow, but the
    // midnight after it is +33 and falls through to a weekday name.
    val weekday = when {
        difHour in -48..-24 -> R.string.yesterday
        difHour in -24..0 -> R.string.today
        difHour in 0..24 -> R.string.tomorrow
        else -> {
            c.time = date
            when (c[Calendar.DAY_OF_WEEK]) {
                Calendar.MONDAY -> R.string.monday
                Calendar.TUESDAY -> R.string.tuesday
                Calendar.WEDNESDAY -> R.string.wednesday
                Calendar.THURSDAY -> R.string.thursday
                Calendar.FRIDAY -> R.string.friday
                Calendar.SATURDAY -> R.string.saturday
                Calendar.SUNDAY -> R.string.sunday
                else -> R.string.NULL
            }
        }
    }
    return BaseConstant.context.resources.getString(weekday)
}

/**
 * 温度转摄氏
 * 加0.5后取整，即四舍五入
 */
fun wenDuToCelsius(wenDu: Double, isUnit: Boolean = true): String {
    return if (wenDu == 0.0) {
        ""
    } else {
        // floor rounds down, so 21.5 gives 22 and -2.7 gives -3.
        val wenDu_ = floor(wenDu + 0.5).toInt()
        if (isUnit) "$wenDu_℃"
        else "$wenDu_"
    }
}

fun humidityText(hum: Double?): String {
    return if (hum == null) ""
    else {
        // hum is a fraction, and the scaled value is truncated rather than rounded, so 0.876 shows
        // as 87.
        val humidity = hum * 100
        // The resource string serves as the format pattern, and the percentage is passed in as
        // text.
        String.format(
            BaseConstant.context.resources.getString(R.string.humidity),
            humidity.toInt().toString()
        )
    }
}

fun pressureText(pressure: Double?): String {
    return if (pressure == null) ""
    else {
        // For example, 101325 becomes 101.325, which df formats as "101.3".
        val press = pressure / 1000
        String.format(BaseConstant.context.resources.getString(R.string.pressure), df.format(press))
    }
}

fun windToString(direction: Double?, speed: Double?): String {
    val wind = StringBuilder()
    if (direction != null && speed != null) {
        // The grade text comes first, then the direction label, then a trailing space when
        // anything was added.
        wind.append(fengDegree(speed))
        var nd = 360.0//取极大值
        // Walks the multiples of 45 from 0 to 315, keeping the previous difference in nd. Once the
        // distance to i grows past the previous one, the previous multiple is the nearest. For 100
        // the distances are 100, 55 and 10, then 35 at 135, so 90 is chosen. A tie such as 22.5
        // goes to the higher multiple, 45.
        for (i in 0 until 360 step 45) {
            if (i > 0 && abs(nd) < abs(direction - i)) {
                wind.append(fengXiang_((i - 45).toDouble()))
                break
            }
            // Runs only when no break happened before 315. It picks either 315 or 360 (labelled as
            // 0), so 330 gives 315 and 340 gives 0.
            if (i == 315) {
                if (abs(360 - direction) > abs(315 - direction))
                    wind.append(fengXiang_(i.toDouble()))
                else wind.append(fengXiang_(0.0))
            }
            nd = direction - i//之差取绝对值
        }
        if (wind.isNotEmpty())
            wind.append(" ")
    }
    return wind.toString()
}

fun fengXiang(direction: Double?): String {
    return if (direction != null) {
        val wind = StringBuilder()
        var nd = 360.0//取极大值
        // The same nearest-multiple-of-45 search as in windToString, without the grade or the
        // trailing space.
        for (i in 0 until 360 step 45) {
            if (i > 0 && abs(nd) < abs(direction - i)) {
                wind.append(fengXiang_((i - 45).toDouble()))
                break
            }
            if (i == 315) {
                if (abs(360 - direction) > abs(315 - direction))
                    wind.append(fengXiang_(i.toDouble()))
                else wind.append(fengXiang_(0.0))
            }
            nd = direction - i//之差取绝对值
        }
        wind.toString()
    } else ""
}

private fun fengXiang_(direction: Double?): String {
    // A null direction returns the fixed text 未知 instead of a resource.
    return if (direction != null) {
        // Matching uses exact Double values, and 0.0 and 360.0 share one label. Both callers here
        // pass only multiples of 45, and any other value gets R.string.NULL.
        val wind: Int = when (direction) {
            0.0 -> R.string._360_0
            22.5 -> R.string._22_5
            45.0 -> R.string._45_0
            67.5 -> R.string._67_5
            90.0 -> R.string._90_0
            112.5 -> R.string._112_5
            135.0 -> R.string._135_0
            157.5 -> R.string._157_5
            180.0 -> R.string._180_0
            202.5 -> R.string._202_5
            225.0 -> R.string._225_0
            247.5 -> R.string._247_5
            270.0 -> R.string._270_0
            292.5 -> R.string._292_5
            315.0 -> R.string._315_0
            337.5 -> R.string._337_5
            360.0 -> R.string._360_0

            else -> R.string.NULL
        }
        BaseConstant.context.resources.getString(wind)
    } else ("未知")
}

/**
 * 风级
 * speed:单位km/h
 * 返回字符串
 */
fun fengDegree(speed: Double): String {
    //换算为m/s，一位小数并四舍五入
    val s: Double = ((speed / 3.6 * 10 + 0.5).toInt()) / 10.0
    // Every band bound has one decimal, the same precision as the rounded s, so no value falls
    // between bands. For example, 20 km/h is 5.555 m/s, which rounds to 5.6 and gives grade 4.
    val por = when {
        s in 0.0..0.2 -> 0    //无风
        s in 0.3..1.5 -> 1    //软风
        s in 1.6..3.3 -> 2    //轻风
        s in 3.4..5.4 -> 3    //微风
        s in 5.5..7.9 -> 4    //和风
        s in 8.0..10.7 -> 5    //劲风
        s in 10.8..13.8 -> 6    //强风
        s in 13.9..17.1 -> 7    //疾风
        s in 17.2..20.7 -> 8    //大风
        s in 20.8..24.4 -> 9    //烈风
        s in 24.5..28.4 -> 10    //狂风
        s in 28.5..32.6 -> 11    //暴风
        s in 32.7..36.9 -> 12    //颶风(台风)
        s in 37.0..41.4 -> 13
        s in 41.5..46.1 -> 14
        s in 46.2..50.9 -> 15
        s in 51.0..56.0 -> 16
        s in 56.1..61.2 -> 17
        else -> 18
    }
    // Only the else branch gives 18, which covers anything above 61.2 m/s and shows the maxGrade
    // text instead of a numbered grade.
    return if (por > 17)
        BaseConstant.context.resources.getString(R.string.maxGrade)
    else
        String.format(BaseConstant.context.resources.getString(R.string.grade), por.toString())
}
