// Stand-in for AMap's location SDK (not served): a fix with its address parts and error state.
package com.amap.api.location

import android.location.Location

class AMapLocation(location: Location) : Location(location) {
    /** 0 on success. */
    var errorCode = 0
    var errorInfo: String? = null
    var address: String? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null

    companion object {
        const val ERROR_CODE_FAILURE_LOCATION = 4
        const val ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12
    }
}
