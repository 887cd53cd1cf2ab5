// Stand-in for AMap's location SDK (not served).
package com.amap.api.location

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}
