// Stand-in for the ad SDK's controller (ads are not rebuilt here): it shows nothing in the
// containers it is given.
package com.elmemex.ad.manager

import android.app.Activity
import android.view.ViewGroup

class AdController private constructor(val name: String) {

    class Builder(activity: Activity, private val name: String) {
        fun setContainer(view: ViewGroup?) = this

        fun setBannerContainer(view: ViewGroup?) = this

        fun create() = AdController(name)
    }

    /** No ad service: nothing is shown. */
    fun show() {}
}
