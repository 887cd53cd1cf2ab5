/*
 * Asks the host HomeActivity for location permission and then asks the helper for one fix. A fix
 * is published to the activity's view model and fills the altitude, address and coordinate texts;
 * a failure publishes null and shows the error in the altitude field.
 */
package com.sr.cejuyiczclds.fragment

import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.wzlocation.WzLocationHelper
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.activity.HomeActivity
import com.sr.cejuyiczclds.viewmodel.HomeViewModel
import java.text.DecimalFormat

/**
 * Altitude tab: locates once and shows altitude, address, latitude and longitude, or why it failed.
 */
class MapFragment : BaseFragment() {

    /**
     * Scoped to the activity, so the other tabs read the same location.
     */
    private val homeViewModel by lazy { ViewModelProvider(requireActivity()).get(HomeViewModel::class.java) }
    private val locationHelper by lazy { WzLocationHelper(requireContext()) }

    override fun getLayoutId() = R.layout.fragment_map

    override fun initView() {
        (activity as? HomeActivity)?.requestLocationPermission()
        refreshShow()
    }

    /** Locates again and shows the result. */
    fun refreshShow() {
        // Called before the view exists or after it is gone, it does nothing.
        if (view == null) return
        locationHelper.startOneLocation({ location ->
            homeViewModel.aMapLocation.value = location
            // The fix can arrive after the view is destroyed; then only the view model is updated.
            val root = view ?: return@startOneLocation
            // One decimal place: an altitude of 12.34 shows as 12.3.
            root.findViewById<TextView>(R.id.altitudeValue).text =
                getString(R.string.altitudeValue, DecimalFormat("0.0").format(location.altitude))
            root.findViewById<TextView>(R.id.addressValue).text = location.address
            root.findViewById<TextView>(R.id.latitudeValue).text = location.latitude.toString()
            root.findViewById<TextView>(R.id.longitudeValue).text = location.longitude.toString()
        }, { _, info ->
            homeViewModel.aMapLocation.value = null
            val root = view ?: return@startOneLocation
            root.findViewById<TextView>(R.id.altitudeValue).text = info ?: getString(R.string.locationFail)
        })
    }
}
