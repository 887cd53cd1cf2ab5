/*
 * Hosts the compass fragment on its own screen and feeds it one location fix through the shared
 * view model.
 */
package com.sr.cejuyiczclds.activity

import androidx.lifecycle.ViewModelProvider
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.wzlocation.WzLocationHelper
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.fragment.CompassFragment
import com.sr.cejuyiczclds.viewmodel.HomeViewModel

/** The compass on a screen of its own; locates once for its location lines, as the altitude tab does. */
class CompassActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_container

    override fun isActionBar() = true

    override fun initView() {
        setTitleText(R.string.zhinanzhen)
        // commitNow attaches the fragment before the location request starts.
        supportFragmentManager.beginTransaction().replace(R.id.container, CompassFragment()).commitNow()
        // Scoped to this activity, so anything that asks this activity's provider for
        // HomeViewModel sees the same aMapLocation.
        val location = ViewModelProvider(this).get(HomeViewModel::class.java).aMapLocation
        // A failed fix posts null, so observers can tell a failure from still waiting.
        WzLocationHelper(this).startOneLocation({ location.value = it }, { _, _ -> location.value = null })
    }
}
