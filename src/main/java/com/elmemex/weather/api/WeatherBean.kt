/*
 * Gson model of the weather reply. Most fields are nullable because the JSON may leave them out.
 * Forecast1hBean and RiseBean also carry small helpers that later code fills in or uses to place
 * hours relative to the sun.
 */
package com.elmemex.weather.api

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The answer of the weather service's /weather/common.
 */
class WeatherBean {
    var data: Data? = null

    class Data {
        var observe: ObserveBean? = null

        /**
         * Maps the JSON name forecast_1h onto a Kotlin-style property; forecast_24h below works
         * the same way.
         */
        @SerializedName("forecast_1h")
        var forecast1h: List<Forecast1hBean>? = null

        @SerializedName("forecast_24h")
        var forecast24h: List<Forecast24hBean>? = null

        var rise: List<RiseBean>? = null

        var air: AirBean? = null
        var tips: TipsBean? = null
        var index: IndexBean? = null

        class ObserveBean {
            var degree: String? = null
            var weather: String? = null
            var weather_code: String? = null
            var humidity: String? = null
            var pressure: String? = null
            var wind_direction: String? = null
            var wind_power: String? = null
        }

        class Forecast1hBean {
            /**
             * These default to "" rather than null, so code reading an hourly entry gets a
             * non-null string even when the field is absent.
             */
            var degree: String = ""
            var weather: String = ""
            var weather_code: String = ""
            var wind_power: String? = null

            /** "HH:00", set by QQWeatherViewModel from the entry's hour. */
            var time: String? = null

            /** Whether the entry's hour lies between sunrise and sunset. */
            var day = true

            /**
             * Returns the day flag as is; it is true unless set otherwise.
             */
            fun isDay() = day
        }

        class Forecast24hBean {
            /** yyyy-MM-dd */
            var time: String = ""
            var day_weather: String? = null
            var day_weather_code: String = ""
            var day_wind_direction: String? = null
            var day_wind_power: String? = null
            var night_weather: String? = null
            var night_wind_direction: String? = null
            var night_wind_power: String? = null
            var max_degree: String? = null
            var min_degree: String? = null
        }

        class RiseBean {
            /** yyyyMMdd */
            var time: String? = null

            /** HH:mm */
            var sunrise: String? = null
            /**
             * HH:mm, like sunrise.
             */
            var sunset: String? = null

            /**
             * Both are epoch millis of the clock time on the day in time, in the default time
             * zone. They are recomputed on each read and are null when parsing fails.
             */
            val sunriseMillis: Long? get() = millis(sunrise)
            val sunsetMillis: Long? get() = millis(sunset)

            /**
             * The given instant is formatted in the default time zone before comparing, so the
             * same instant can match a different day in another zone. A null time never matches.
             */
            fun isSameDay(timeMillis: Long) = SimpleDateFormat("yyyyMMdd", Locale.US).format(timeMillis) == time

            /**
             * A time of "yyyyMMdd" with an hour of "06:15" parses as 06:15 on that day. A null
             * part puts "null" into the text, parse throws, and the result is null.
             */
            private fun millis(hour: String?) = try {
                // A new SimpleDateFormat is made on each call because the class is not
                // thread-safe. Locale.US keeps the digits ASCII.
                SimpleDateFormat("yyyyMMdd HH:mm", Locale.US).parse("$time $hour")?.time
            } catch (e: Exception) {
                null
            }
        }

        class AirBean {
            /**
             * Numeric, unlike the other readings, which stay strings.
             */
            var aqi: Int? = null
            var aqi_name: String? = null
            var co: String? = null
        }

        class TipsBean {
            var tips: String? = null
        }

        class IndexBean {
            var ultraviolet: IndexItem? = null
            var comfort: IndexItem? = null
            var carwash: IndexItem? = null
            var chill: IndexItem? = null
        }

        class IndexItem {
            var name: String? = null
            var info: String? = null
        }
    }
}
