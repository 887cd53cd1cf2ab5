/*
 * Sets only the title; the ruler itself is in the layout.
 */
package com.sr.cejuyiczclds.activity

import com.elmemex.base.baseclass.BaseActivity
import com.sr.cejuyiczclds.R

/** A ruler drawn to real size. */
class RulerActivity2 : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_ruler

    override fun isActionBar() = true

    override fun initView() {
        setTitleText(R.string.ruler)
    }
}
