/*
 * Sends weather requests through one shared BaseOkhttp instance. Each of the four functions builds
 * a URL for one endpoint (realtime, daily, hourly or a general forecast) and passes a language
 * query and the caller's callback to getJson. Results come back through that callback.
 */
package com.elmemex.weather.net

import com.elmemex.base.net.BaseOkhttp

object WeatherOkHttp {
    /**
     * Fetched once, on first use of this object, and shared by all four requests.
     */
    private val baseOkhttp = BaseOkhttp.getInstance()

    /**
     * 获取实时天气
     * @param latitude
     * @param longitude
     * @param lang 默认 zh_CN
     */
    fun getRealTimeWeather(latitude: String, longitude: String, callBack: BaseOkhttp.RequestCallback, lang:String = "zh_CN") {
        // Longitude comes before latitude in the path: latitude "39.9" with longitude "116.4"
        // gives the segment "116.4,39.9".
        val url = String.format("https://api.caiyunapp.com/v2/YOUR_CAIYUN_TOKEN/%s,%s/realtime.json", longitude, latitude)
        // The lang value is placed into "lang=…" as given, with no encoding in this function.
        baseOkhttp.getJson(url, "lang=$lang", callBack)
    }

    /**
     * 获取多天天气预报
     * @param latitude
     * @param longitude
     */
    fun getPredictionDailyWeather(latitude: String, longitude: String, callBack: BaseOkhttp.RequestCallback, lang:String = "zh_CN") {
        // Same as the realtime request except for the daily endpoint.
        val url = String.format("https://api.caiyunapp.com/v2/YOUR_CAIYUN_TOKEN/%s,%s/daily.json", longitude, latitude)
        baseOkhttp.getJson(url, "lang=$lang", callBack)
    }

    /**
     * 逐小时预报
     * @param latitude
     * @param longitude
     */
    fun getPredictionHourlyWeather(latitude: String, longitude: String, callBack: BaseOkhttp.RequestCallback, lang:String = "zh_CN") {
        // Only the endpoint name differs from the other requests.
        val url = String.format("https://api.caiyunapp.com/v2/YOUR_CAIYUN_TOKEN/%s,%s/hourly.json", longitude, latitude)
        baseOkhttp.getJson(url, "lang=$lang", callBack)
    }

    /**
     * 获取天气预报
     * @param latitude
     * @param longitude
     */
    fun getPredictionWeather(latitude: String, longitude: String, callBack: BaseOkhttp.RequestCallback, lang:String = "zh_CN") {
        // Same coordinate order and language query as the other three requests.
        val url = String.format("https://api.caiyunapp.com/v2/YOUR_CAIYUN_TOKEN/%s,%s/forecast.json", longitude, latitude)
        baseOkhttp.getJson(url, "lang=$lang", callBack)
    }
}
