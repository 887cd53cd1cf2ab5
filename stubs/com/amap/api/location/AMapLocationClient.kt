// Stand-in for AMap's location SDK (not served; it needs AMap's servers): hands on to Android's
// LocationManager (the last fix of an enabled provider) and Geocoder (address, province, city,
// district), and answers on the main thread.
package com.amap.api.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat

class AMapLocationClient(context: Context) {
    private val context = context.applicationContext
    private val handler = Handler(Looper.getMainLooper())
    private var listener: AMapLocationListener? = null
    private var option = AMapLocationClientOption()
    private var started = false

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    fun setLocationOption(option: AMapLocationClientOption) {
        this.option = option
    }

    fun startLocation() {
        started = true
        // Answers only once per startLocation() even when isOnceLocation is false, unlike AMap's
        // client, which keeps reporting fixes at the option's interval until stopLocation().
        handler.post {
            if (started) listener?.onLocationChanged(locate())
            if (option.isOnceLocation) started = false
        }
    }

    fun stopLocation() {
        started = false
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }

    private fun failure(code: Int, info: String) =
        AMapLocation(Location("amap")).apply { errorCode = code; errorInfo = info }

    private fun locate(): AMapLocation {
        val permitted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        if (!permitted) return failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限")
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            ?: return failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "定位失败，没有可用的定位")
        return AMapLocation(fix).apply {
            if (option.isNeedAddress) {
                @Suppress("DEPRECATION")
                val found = try { Geocoder(context).getFromLocation(latitude, longitude, 1) } catch (e: Exception) { null }
                found?.firstOrNull()?.let {
                    address = (0..it.maxAddressLineIndex).joinToString("") { i -> it.getAddressLine(i) }
                    province = it.adminArea
                    city = it.locality ?: it.subAdminArea
                    district = it.subLocality
                }
            }
        }
    }
}
