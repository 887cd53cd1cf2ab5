/*
 * Wraps the real-time reading so the cache can grow.
 */
package com.elmemex.weather.bean

/** A city's cached weather, stored as JSON under its city code. */
class CityWeather {
    var realTimeBean: WeatherRealTimeBean? = null
}
