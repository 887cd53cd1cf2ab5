/*
 * Hosts the main screen, a view pager of three fragments with custom tabs and a settings entry.
 * initView wires the adapter to the tab layout, gives each tab a custom view taken from
 * index-matched text and icon lists, and adds a page listener that shows the top bar only on the
 * first page and logs an analytics click for the selected fragment type. Returning from
 * SettingActivity makes the map fragment refresh. Back handling depends on the build channel, and
 * a helper explains location access before requesting it.
 */
package com.sr.cejuyiczclds.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.weather.dialog.BackDialog
import com.google.android.material.tabs.TabLayout
import com.hjq.permissions.XXPermissions
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.fragment.CompassFragment
import com.sr.cejuyiczclds.fragment.MapFragment
import com.sr.cejuyiczclds.fragment.ToolsFragment
import com.sr.cejuyiczclds.widget.NonSwipeableViewPager
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_home_cjy.*

class HomeActivity : BaseActivity() {

    companion object {
        /**
         * Identifies the return from SettingActivity in onActivityResult.
         */
        const val TO_SETTING_REQUEST_CODE = 1254
    }

    // Built once per activity; the adapter hands out these same instances, and index i must match
    // tabText[i] and tabIcon[i].
    private val fragments: List<BaseFragment> = listOf(
        MapFragment(), CompassFragment(), ToolsFragment()
    )

    private val tabText: List<Int> = listOf(R.string.haiba, R.string.zhinanzhen, R.string.tools)

    private val tabIcon: List<Int> = listOf(R.drawable.selector_haiba, R.drawable.selector_zhinanzhen, R.drawable.selector_gongju)

    override fun getLayoutId(): Int {
        return R.layout.activity_home_cjy
    }

    override fun initView() {
        viewPage.adapter = MyViewPageAdapter()
        tableLayout.setupWithViewPager(viewPage)
        // setupWithViewPager creates one tab per adapter page, so i stays within the three-entry
        // text and icon lists.
        for (i in 0 until tableLayout.tabCount) {

            val tabAt = tableLayout.getTabAt(i)
            if (tabAt != null) {
                // Inflated with attachToRoot false so the view can be handed to the tab as its
                // custom view instead of joining the layout directly.
                val view = LayoutInflater.from(this).inflate(R.layout.item_table_home, tableLayout, false)
                view?.apply {
                    findViewById<TextView>(R.id.tabTitle).setText(tabText[i])
                    findViewById<ImageView>(R.id.tabIcon).setImageResource(tabIcon[i])
                    tabAt.customView = this
                }
            }
        }

        barSetting.setOnClickListener {
            startActivityForResult(Intent(this, SettingActivity::class.java), TO_SETTING_REQUEST_CODE)
        }

        viewPage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Page 0 (the map fragment) shows tabBar over a shaped background; pages 1 and 2 hide
            // it and clear the root background.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        tabBar.visibility = View.VISIBLE
                        tabBarRoot.setBackgroundResource(R.drawable.shape_home_bar_bg)
                    }
                    else -> {
                        tabBar.visibility = View.GONE
                        tabBarRoot.setBackgroundColor(Color.TRANSPARENT)
                    }
                }

                // Chooses the analytics event by the fragment's type rather than by index, so
                // reordering the list keeps events matched to fragments.
                when (fragments[position]) {
                    is MapFragment -> {
                        BaseConstant.click(BaseConstant.c10000_altitude_tabbar)
                    }
                    is CompassFragment -> {
                        BaseConstant.click(BaseConstant.c10001_compass_tabbar)
                    }
                    is ToolsFragment -> {
                        BaseConstant.click(BaseConstant.c10002_tool_tabbar)
                    }
                }

            }
        })
        // With only three pages, a limit of 4 keeps every fragment alive whichever page is
        // selected.
        viewPage.offscreenPageLimit = 4
    }

    override fun getStatusBarColor(): Int = android.R.color.transparent

    inner class MyViewPageAdapter : FragmentPagerAdapter(supportFragmentManager) {

        /**
         * Returns the instance from fragments, which onActivityResult also walks.
         */
        override fun getItem(position: Int): Fragment = fragments[position]

        override fun getCount() = fragments.size

    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked, so any return from settings, including a cancel,
        // refreshes the map fragment.
        if (requestCode == TO_SETTING_REQUEST_CODE) {
            fragments.forEach { f -> if (f is MapFragment) { f.refreshShow() } }
        }
    }

    override fun onBackPressed() {
        // On the "_huawei" channel, back finishes normally; any other channel shows BackDialog
        // instead.
        if (BaseConstant.channel == "_huawei") {
            super.onBackPressed()
        } else {
            BackDialog(this).show()
        }
    }

    /**
     * 弹出权限请求
     */
    fun requestLocationPermission() {
        // Returns at once if both location permissions are granted; otherwise a dialog explains
        // that altitude needs location, and only the positive button starts the request, whose
        // callback does nothing.
        if (XXPermissions.isGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return
        } else {
            AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("获取海拔高度需要获取您的位置，需要使用到定位权限，是否允许应用申请定位权限？")
                    .setPositiveButton("允许") { _, _ ->
                        XXPermissions.with(this)
                                .permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                                .request { _, _ ->

                                }
                    }.setNegativeButton("不允许") { _, _ -> }
                    .show()
        }
    }
}
