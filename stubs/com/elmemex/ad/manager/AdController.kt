// Stand-in for the ad SDK's controller (ads are not rebuilt here): it keeps the containers it is
// given and shows nothing in them.
package com.elmemex.ad.manager

import android.app.Activity
import android.view.ViewGroup

class AdController private constructor(val name: String) {

    class Builder(private val activity: Activity, private val name: String) {
        private var container: ViewGroup? = null
        private var bannerContainer: ViewGroup? = null

        fun setContainer(view: ViewGroup?) = apply { container = view }

        fun setBannerContainer(view: ViewGroup?) = apply { bannerContainer = view }

        fun create() = AdController(name)
    }

    /** No ad service: nothing is shown. */
    fun show() {}
}
