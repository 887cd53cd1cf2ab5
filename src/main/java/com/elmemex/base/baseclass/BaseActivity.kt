/*
 * Common screen setup. onCreate sets the content view, either bare or inside the shared title-bar
 * layout, then styles the status bar, then calls initView and then initData. Subclasses supply the
 * layout and fill it in those two hooks, so views are already inflated when the hooks run.
 */
package com.elmemex.base.baseclass

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.elmemex.base.R
import com.elmemex.base.widget.loaddialog.LoadingDialog
import com.elmemex.weather.feedback.ActionBar
import com.gyf.immersionbar.ImmersionBar

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Created on first use only, so screens that never show it build no dialog.
     */
    val loadingDialog: LoadingDialog by lazy { LoadingDialog(this) }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun initData() {}

    /** true: the layout is shown under a title bar with back and a title. */
    open fun isActionBar() = false

    /**
     * Takes a color resource id. The dark status-bar font set in onCreate assumes a light color
     * such as this white default.
     */
    open fun getStatusBarColor(): Int = R.color.white

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isActionBar()) {
            setContentView(R.layout.activity_base)
            // attachToRoot true adds the subclass layout into baseContent, so findViewById reaches
            // both the title bar and the page.
            layoutInflater.inflate(getLayoutId(), findViewById<ViewGroup>(R.id.baseContent), true)
        } else {
            setContentView(getLayoutId())
        }
        // Runs after setContentView and before initView, so the status bar is styled before
        // subclasses touch their views.
        ImmersionBar.with(this).statusBarColor(getStatusBarColor()).statusBarDarkFont(true).init()
        initView()
        initData()
    }

    fun setTitleText(resId: Int) {
        // Nullable lookup: on a screen without the title bar there is no baseActionBar, and the
        // call does nothing.
        findViewById<ActionBar>(R.id.baseActionBar)?.setTitle(getString(resId))
    }

    fun visible(vararg views: View) {
        views.forEach { it.visibility = View.VISIBLE }
    }
}
