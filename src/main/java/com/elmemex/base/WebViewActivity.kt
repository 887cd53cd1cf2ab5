/*
 * Opens a bundled HTML page in a WebView under the base title bar. The public helpers pass the
 * page's asset URL and its title string resource as extras, and initView reads both back.
 */
package com.elmemex.base

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import com.elmemex.base.baseclass.BaseActivity

/**
 * Shows one of the app's pages (assets) under a title bar.
 */
class WebViewActivity : BaseActivity() {

    companion object {
        private const val URL = "url"
        private const val TITLE = "title"

        fun goToUserAgreement(context: Context) =
            start(context, "file:///android_asset/user_agreement.html", R.string.userAgreement)

        fun goToPrivacyPolicy(context: Context) =
            start(context, "file:///android_asset/privacy_policy.html", R.string.privacyPolicy)

        /**
         * title is a string resource id, not text; it goes through putExtra as an Int and is read
         * back with getIntExtra.
         */
        private fun start(context: Context, url: String, title: Int) {
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra(URL, url).putExtra(TITLE, title))
        }
    }

    override fun getLayoutId() = R.layout.activity_web_view

    override fun isActionBar() = true

    override fun initView() {
        // Without a title extra, the user-agreement title is shown.
        setTitleText(intent.getIntExtra(TITLE, R.string.userAgreement))
        // A missing URL returns before loading, which leaves the title set over an empty WebView.
        findViewById<WebView>(R.id.webView).loadUrl(intent.getStringExtra(URL) ?: return)
    }
}
