/*
 * Wraps one AMap location client for a single fix with address.
 */
package com.elmemex.wzlocation

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption

/**
 * Locates once through AMap's client: success gets the location, fail the error code and info.
 */
class WzLocationHelper(context: Context) {

    private val client = AMapLocationClient(context)

    /**
     * Each call sets the option and listener again, replacing an earlier call's callbacks, and
     * only then starts the client.
     */
    fun startOneLocation(success: (AMapLocation) -> Unit, fail: (Int, String?) -> Unit) {
        client.setLocationOption(AMapLocationClientOption().apply {
            isOnceLocation = true
            isNeedAddress = true
        })
        client.setLocationListener { location ->
            client.stopLocation()
            when {
                // A null location is reported as code -1 with no info.
                location == null -> fail(-1, null)
                // An error code of 0 means success in AMap.
                location.errorCode == 0 -> success(location)
                else -> fail(location.errorCode, location.errorInfo)
            }
        }
        client.startLocation()
    }
}
