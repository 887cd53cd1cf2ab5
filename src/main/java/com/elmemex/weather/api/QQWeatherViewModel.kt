/*
 * Fetches one place's weather as JSON, parses it into WeatherBean and exposes it through the Data
 * view. init requests the full weather set and gives each hourly forecast a clock label and a
 * day/night flag. If the first reply lacks air data it refetches air only, then writes the JSON to
 * SPUtil under a key built from province, city and county. initCacheData reads the same key but
 * parses it only while no fetch has set weatherBean. The companion shares one OkHttpClient and one
 * Gson across instances and offers queryCity for city search.
 */
package com.elmemex.weather.api

import androidx.lifecycle.ViewModel
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.eLog
import com.elmemex.base.util.iLog
import com.elmemex.weather.R
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * county is optional: when null it is left out of the weather request and of getCity, but a string
 * template still writes it into the cache key as the text null.
 */
class QQWeatherViewModel(
    val province: String,
    val city: String,
    val county: String? = null
) : ViewModel() {

    /**
     * Stays null until init or initCacheData finds data; while it is null, every Data getter
     * returns null.
     */
    private var weatherBean: WeatherBean? = null

    val oriData: WeatherBean?
        get() = weatherBean

    /**
     * Must be called from a coroutine; each request switches to Dispatchers.IO itself. A failed
     * request leaves weatherBean unchanged, and saveData still runs afterwards.
     */
    suspend fun init() {
        val data = getWeather().getOrNull()
        if (data != null) {
            weatherBean = gson.fromJson(data, WeatherBean::class.java)
            //计算白天还是黑夜
            val rise =
                weatherBean?.data?.rise
            val currentTimeMillis = System.currentTimeMillis()
            val calendar = Calendar.getInstance()
            // Entry i is stamped with the current time plus i hours, cut to the whole hour. For
            // example, at 14:37 entry 0 becomes 14:00 and entry 3 becomes 17:00.
            weatherBean?.data?.forecast1h?.forEachIndexed { index, it ->
                calendar.timeInMillis = (index * 60 * 60 * 1000) + currentTimeMillis
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                it.time = run {
                    var timeHour = calendar.get(Calendar.HOUR_OF_DAY).toString()
                    // Pads single-digit hours, so hour 7 gives 07:00.
                    if (timeHour.length == 1) {
                        timeHour = "0${timeHour}"
                    }
                    "$timeHour:00"
                }
                // The hour counts as day when there is no rise list or no rise entry for that
                // date. Otherwise it counts as day only between sunrise and sunset, inclusive.
                it.day = if (rise != null) {
                    val dayBean = rise.firstOrNull { riseBean ->
                        riseBean.isSameDay(calendar.timeInMillis)
                    }
                    if (dayBean == null) {
                        true
                    } else {
                        (dayBean.sunriseMillis ?: 0L) <= calendar.timeInMillis && calendar.timeInMillis <= (dayBean.sunsetMillis ?: 0L)
                    }
                } else {
                    true
                }
            }
        }
        // Air data counts as missing when co is null or "?"; a null weatherBean also passes this
        // test.
        if (weatherBean?.data?.air?.co == null || weatherBean?.data?.air?.co == "?") {
            val airBeanStr = getWeatherAir().getOrNull()
            if (airBeanStr != null) {
                // The air-only reply is parsed as a WeatherBean too, and only its air block is
                // moved over. When weatherBean is null, nothing is assigned.
                val airBean = gson.fromJson(airBeanStr, WeatherBean::class.java)
                weatherBean?.data?.air = airBean?.data?.air
            }
        }
        saveData()
    }

    fun saveData() {
        weatherBean?.let {
            // With province A, city B and a null county, the key becomes weather_ABnull;
            // initCacheData must build exactly the same string to find the entry.
            SPUtil.getInstance().putString("weather_$province$city$county", gson.toJson(it))
        }
    }

    fun initCacheData(): WeatherBean? {
        val data = SPUtil.getInstance().getString("weather_$province$city$county")
        // A value already fetched wins over the cache. Gson returns null for a null string, so a
        // missing entry leaves weatherBean null.
        if (weatherBean == null) weatherBean = gson.fromJson(data, WeatherBean::class.java)
        return weatherBean
    }

    /**
     * Each getter reads weatherBean again on every access, so values stay current after init or
     * initCacheData without creating a new Data.
     */
    inner class Data {

        fun getCity() = if (county == null) city else "${city}${county}"

        val degree
            get() = weatherBean?.data?.observe?.degree

        val weather
            get() = weatherBean?.data?.observe?.weather

        /**
         * The today getters read element 1 of forecast24h; getOrNull yields null when the list has
         * fewer than two entries.
         */
        val todayMinDegree
            get() = weatherBean?.data?.forecast24h?.getOrNull(1)?.min_degree

        val todayMaxDegree
            get() = weatherBean?.data?.forecast24h?.getOrNull(1)?.max_degree

        val humidity
            get() = weatherBean?.data?.observe?.humidity

        val pressure
            get() = weatherBean?.data?.observe?.pressure

        val windDirection
            get() = weatherBean?.data?.observe?.wind_direction?.winDirection()

        val windPower
            get() = weatherBean?.data?.observe?.wind_power

        val tip
            get() = weatherBean?.data?.tips?.tips

        val aqiName
            get() = weatherBean?.data?.air?.aqi_name

        val ultraviolet
            get() = weatherBean?.data?.index?.ultraviolet?.info

        val comfort
            get() = weatherBean?.data?.index?.comfort?.info

        val carwash
            get() = weatherBean?.data?.index?.carwash?.info

        val chill
            get() = weatherBean?.data?.index?.chill?.info

        val forecast_24h
            get() = weatherBean?.data?.forecast24h

        fun getForecast_24h(index: Int) = weatherBean?.data?.forecast24h?.getOrNull(index)

        val forecast_1h
            get() = weatherBean?.data?.forecast1h

        fun getForecast_1h(index: Int) = weatherBean?.data?.forecast1h?.getOrNull(index)
    }

    /**
     * One Data per view model, created on first access; it is an inner class, so it always sees
     * this instance's weatherBean.
     */
    val adapterData by lazy {
        Data()
    }

    companion object {
        /**
         * The weather service; the system property qq.weather.host points it elsewhere (the
         * stand-in server on this machine).
         */
        var host: String = System.getProperty("qq.weather.host") ?: "https://wis.qq.com"

        /**
         * Built on first use and shared by every instance and by queryCity.
         */
        internal val okHttpClient by lazy { OkHttpClient().newBuilder().build() }
        private val gson = Gson()

        /**
         * Searches cities matching keyWord. It returns a failed Result for a non-2xx reply or bad
         * JSON, and a success holding null when the body is null.
         */
        suspend fun queryCity(keyWord: String): Result<List<String>?> {
            val url = "$host/city/like?source=pc&city=${keyWord}"
            iLog(QQWeatherViewModel, url, "发出请求")
            val request = Request.Builder().url(url).get().build()
            return withContext(Dispatchers.IO) {
                okHttpClient.newCall(request).execute().run {
                    runCatching {
                        if (isSuccessful) {
                            body?.string().apply {
                                iLog(this@run, this, "请求响应${url.takeLast(10)}")
                            }
                        } else {
                            try {
                                // peekBody reads at most 1024 bytes for the log without consuming
                                // the body. A failure while logging is caught, so the
                                // IllegalStateException below is always the one that ends up in
                                // the Result.
                                peekBody(1024).string().let {
                                    eLog(this@run, it, "请求响应${url.takeLast(10)}")
                                }
                            } catch (e: Exception) {
                                eLog(this@run, "网络请求失败", "请求响应${url.takeLast(10)}")
                            }
                            throw IllegalStateException("网络请求失败,code:${code},message:${message}")
                        }
                    }.mapCatching {
                        it?.run {
                            // Takes the "data" object and keeps only each entry's value as a
                            // string, dropping the keys. A missing or non-object "data" throws
                            // inside mapCatching and becomes a failed Result.
                            JsonParser.parseString(this).asJsonObject["data"].asJsonObject.entrySet()
                                .mapNotNull {
                                    it.value.asString
                                }
                        }
                    }
                }
            }
        }
    }

    private suspend fun getWeather(): Result<String?> {
        // weather_type asks for several sections in one call, separated by |; the county parameter
        // is added only when county is non-null.
        val url =
            "$host/weather/common?source=pc&weather_type=observe|forecast_1h|forecast_24h|index|alarm|limit|tips|air|rise&province=$province&city=${city}${if (county == null) "" else "&county=$county"}&dataType=jsonp"
        iLog(this, url, "发出请求")
        val request = Request.Builder().url(url).get().build()
        return withContext(Dispatchers.IO) {
            runCatching {
                // Here and in getWeatherAir, execute() sits inside runCatching, so I/O errors
                // become a failed Result. In queryCity, execute() runs before runCatching, so those
                // errors are thrown to the caller.
                okHttpClient.newCall(request).execute().run {
                    if (isSuccessful) {
                        body?.string().apply {
                            iLog(request, this, "请求响应${url.takeLast(10)}")
                        }
                    } else {
                        try {
                            peekBody(1024).string().run {
                                eLog(request, this, "请求响应${url.takeLast(10)}")
                            }
                        } catch (e: Exception) {
                            eLog(request, "网络请求失败", "请求响应${url.takeLast(10)}")
                        }
                        throw IllegalStateException("网络请求失败,code:${code},message:${message}")
                    }
                }
            }
        }
    }

    private suspend fun getWeatherAir(): Result<String?> {
        // Asks only for the air section and never sends county, even when this view model has one.
        val url =
            "$host/weather/common?source=pc&weather_type=air&province=$province&city=${city}&dataType=jsonp"
        iLog(this, url, "发出请求")
        val request = Request.Builder().url(url).get().build()
        return withContext(Dispatchers.IO) {
            runCatching {
                okHttpClient.newCall(request).execute().run {
                    if (isSuccessful) {
                        body?.string().apply {
                            iLog(this@run, this, "请求响应${url.takeLast(10)}")
                        }
                    } else {
                        try {
                            peekBody(1024).string().let {
                                eLog(this@run, it, "请求响应${url.takeLast(10)}")
                            }
                        } catch (e: Exception) {
                            eLog(this@run, "网络请求失败", "请求响应${url.takeLast(10)}")
                        }
                        throw IllegalStateException("网络请求失败,code:${code},message:${message}")
                    }
                }
            }
        }
    }
}

/**
 * Maps codes 0 to 8 to wind direction names; 0 and 8 give the same name. Any other value,
 * including null, returns the raw text followed by a fixed suffix.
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

/**
 * The accessors below only return a field of the bean as it is, so callers can read forecast
 * fields through function calls.
 */
fun WeatherBean.Data.Forecast24hBean.getDayWeather() = day_weather

fun WeatherBean.Data.Forecast24hBean.getNightWeather() = night_weather

/**
 * The daily icon always comes from the day set, whereas the hourly icon picks the day or night set
 * from isDay.
 */
fun WeatherBean.Data.Forecast24hBean.getDayWeatherIcon() = day_weather_code.getWeatherIcon(true)

fun WeatherBean.Data.Forecast1hBean.getWeatherIcon() = weather_code.getWeatherIcon(isDay())

fun WeatherBean.Data.Forecast24hBean.getDayWindDirection() = day_wind_direction

fun WeatherBean.Data.Forecast24hBean.getNightWindDirection() = night_wind_direction

fun WeatherBean.Data.Forecast24hBean.getDayWindPower() = day_wind_power

fun WeatherBean.Data.Forecast24hBean.getNightWindPower() = night_wind_power

fun WeatherBean.Data.Forecast24hBean.getMaxDegree() = max_degree

fun WeatherBean.Data.Forecast24hBean.getMinDegree() = min_degree


// Looks up the drawable by name; falls back to ic_day_00 when no icon exists for the code
private fun String.getWeatherIcon(isDay: Boolean = true): Int = try {
    if (isDay)
        R.drawable::class.java.getField("ic_day_$this").get(null) as Int
    else
        R.drawable::class.java.getField("ic_night_$this").get(null) as Int
} catch (e: Exception) {
    R.drawable.ic_day_00
}
