/*
 * One observable location; MapFragment writes it after each locate attempt, null on failure.
 */
package com.sr.cejuyiczclds.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.amap.api.location.AMapLocation

/**
 * The home screen's last location (null: none found), shared by its tabs.
 */
class HomeViewModel : ViewModel() {
    val aMapLocation = MutableLiveData<AMapLocation?>()
}
