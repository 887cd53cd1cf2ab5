package com.elmemex.weather.ui.activity

import com.elmemex.weather.R
import com.elmemex.weather.ui.AbstractHomeActivity
import com.elmemex.weather.ui.fragment.HomeFragment_w

/**
 * Global locale flag that selects the city list and hot cities. It defaults to zh_CN.
 */
var language: Language = Language.zh_CN

/**
 * Weather home: the text size sheet (AbstractHomeActivity) over a page per city (HomeFragment_w).
 */
class HomeActivity_w : AbstractHomeActivity() {

    override fun getLayoutId() = R.layout.activity_home_w

    override fun getStatusBarColor() = android.R.color.transparent

    override fun initView() {
        super.initView()
        supportFragmentManager.beginTransaction().replace(R.id.container, HomeFragment_w()).commitNow()
    }
}
