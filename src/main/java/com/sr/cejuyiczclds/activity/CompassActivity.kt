package com.sr.cejuyiczclds.activity

import com.elmemex.base.baseclass.BaseActivity
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.fragment.CompassFragment

/** The compass on a screen of its own. */
class CompassActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_container

    override fun isActionBar() = true

    override fun initView() {
        setTitleText(R.string.zhinanzhen)
        supportFragmentManager.beginTransaction().replace(R.id.container, CompassFragment()).commitNow()
    }
}
