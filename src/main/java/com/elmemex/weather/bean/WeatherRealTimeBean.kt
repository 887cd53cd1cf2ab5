/*
 * Real-time sky condition and temperature; each field is null when absent.
 */
package com.elmemex.weather.bean

class WeatherRealTimeBean {
    var result: Result? = null

    class Result {
        var skycon: String? = null
        var temperature: Double? = null
    }
}
