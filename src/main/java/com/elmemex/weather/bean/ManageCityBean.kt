/*
 * Describes one saved city for the city-management list, converting its raw sky code and
 * temperature into an image id and a Celsius string when read.
 */
package com.elmemex.weather.bean

import com.elmemex.weather.utils.codeToWeatherImageId
import com.elmemex.weather.utils.wenDuToCelsius

class ManageCityBean {
    var city: String? = null
    var address: String? = null
    var temperature: Double? = null
    var skycon: String? = null
    val image: Int?
        get() {
            // Both getters return null, not a placeholder, when their source field is null.
            skycon?.let {
                return codeToWeatherImageId(it)
            }
            return null
        }
    val wendu:String?
        get() {
            temperature?.let {
                return wenDuToCelsius(it)
            }
            return null
        }
}
