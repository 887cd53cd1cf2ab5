// Stand-in for AMap's location SDK (not served; it needs AMap's servers): the options the app sets.
package com.amap.api.location

class AMapLocationClientOption {
    enum class AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    /**
     * Stored only: this stub's client ignores mode and timeout, unlike AMap's.
     */
    var locationMode = AMapLocationMode.Hight_Accuracy
    var isNeedAddress = true
    var httpTimeOut: Long = 30000
    var isOnceLocation = false
}
