package com.elmemex.weather.api

import com.elmemex.weather.R

/**
 * Codes "0" to "8" map to a direction, and both "0" and "8" mean north. Any other value, null
 * included, is echoed before the suffix, so null gives "null风向".
 */
fun String?.winDirection(): String {
    return when (this) {
        "0" -> "北风"
        "1" -> "东北风"
        "2" -> "东风"
        "3" -> "东南风"
        "4" -> "南风"
        "5" -> "西南风"
        "6" -> "西风"
        "7" -> "西北风"
        "8" -> "北风"
        else -> "${this}风向"
    }
}

fun WeatherBean.Data.Forecast24hBean.getDayWeather() = day_weather

fun WeatherBean.Data.Forecast24hBean.getNightWeather() = night_weather

fun WeatherBean.Data.Forecast24hBean.getDayWeatherIcon() = day_weather_code.getWeatherIcon(true)

/**
 * isDay() chooses between the day and night icon sets for an hourly entry.
 */
fun WeatherBean.Data.Forecast1hBean.getWeatherIcon() = weather_code.getWeatherIcon(isDay())

fun WeatherBean.Data.Forecast24hBean.getDayWindDirection() = day_wind_direction

fun WeatherBean.Data.Forecast24hBean.getNightWindDirection() = night_wind_direction

fun WeatherBean.Data.Forecast24hBean.getDayWindPower() = day_wind_power

fun WeatherBean.Data.Forecast24hBean.getNightWindPower() = night_wind_power

fun WeatherBean.Data.Forecast24hBean.getMaxDegree() = max_degree

fun WeatherBean.Data.Forecast24hBean.getMinDegree() = min_degree


// Looks up the drawable by name; falls back to ic_day_00 when no icon exists for the code
private fun String.getWeatherIcon(isDay: Boolean = true): Int = try {
    // The field is found by name at runtime, so drawables must stay named ic_day_<code> and
    // ic_night_<code>. A missing night icon also falls back to the day icon.
    if (isDay)
        R.drawable::class.java.getField("ic_day_$this").get(null) as Int
    else
        R.drawable::class.java.getField("ic_night_$this").get(null) as Int
} catch (e: Exception) {
    R.drawable.ic_day_00
}
