/*
 * Base address and path templates for a weather API; each path carries two %s slots that
 * String.format fills.
 */
package com.elmemex.weather.base

object WeatherUrl {

    const val WEATHER_URL = "https://api.caiyunapp.com"

    //实时天气
    const val WEATHER_REAL_TIME = "/v2/YOUR_API_KEY/%s,%s/realtime.json"

    //天气预报
    const val WEATHER_PREDICTION = "/v2/YOUR_API_KEY/%s,%s/forecast.json"

    //天气预报 24 小时预报
    const val WEATHER_PREDICTION_HOURLY = "/v2/YOUR_API_KEY/%s,%s/hourly.json"

    //天气预报 天级预报
    const val WEATHER_PREDICTION_DAILY = "/v2/YOUR_API_KEY/%s,%s/daily.json"
}
