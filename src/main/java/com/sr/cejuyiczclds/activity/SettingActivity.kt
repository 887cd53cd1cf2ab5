/*
 * Settings screen linking to the about page and the two bundled documents.
 */
package com.sr.cejuyiczclds.activity

import android.content.Intent
import android.view.View
import com.elmemex.base.AboutActivity
import com.elmemex.base.WebViewActivity
import com.elmemex.base.baseclass.BaseActivity
import com.sr.cejuyiczclds.R

class SettingActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_setting

    override fun isActionBar() = true

    override fun initView() {
        setTitleText(R.string.setting)
        findViewById<View>(R.id.about).setOnClickListener { startActivity(Intent(this, AboutActivity::class.java)) }
        // The documents open through WebViewActivity's helpers, so their asset paths stay in one
        // place.
        findViewById<View>(R.id.userAgreement).setOnClickListener { WebViewActivity.goToUserAgreement(this) }
        findViewById<View>(R.id.privacyPolicy).setOnClickListener { WebViewActivity.goToPrivacyPolicy(this) }
    }
}
