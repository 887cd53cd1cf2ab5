/*
 * Asks WzLocationHelper for one location fix and turns a usable result into a CityBean tagged with
 * LOCATION_CODE for the success callback; otherwise it calls fail. The helper is built on first
 * use with the application context.
 */
package com.elmemex.weather.ui

import androidx.lifecycle.ViewModel
import com.elmemex.base.BaseConstant
import com.elmemex.weather.base.LOCATION_CODE
import com.elmemex.weather.bean.CityBean
import com.elmemex.wzlocation.WzLocationHelper

class LocationViewModel : ViewModel() {

    private val wzLocationHelper by lazy {
        WzLocationHelper(BaseConstant.context)
    }

    fun startLocation(success: (CityBean) -> Unit, fail: () -> Unit) {
        wzLocationHelper.startOneLocation({ location ->
            if (location.address != null && location.city.isNullOrEmpty().not()) {
                val cityBean = CityBean()
                cityBean.address = location.address
                cityBean.cityCode = LOCATION_CODE
                // Coordinates are stored as strings, and the district goes into county.
                cityBean.latitude = location.latitude.toString()
                cityBean.longitude = location.longitude.toString()
                cityBean.province = location.province
                cityBean.city = location.city
                cityBean.county = location.district
                success(cityBean)
            } else {
                fail()
            }
        }, { _, _ ->
            fail()
        })
    }
}
