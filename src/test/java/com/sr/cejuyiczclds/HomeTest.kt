/*
 * Covers HomeActivity itself: its three tabs, the settings and about screens, the back-press
 * confirmation and the altitude tab's location lines. Each test builds a fresh activity through
 * home, drives it by clicking views or selecting tabs, and idles the main looper before reading
 * results. Location comes from locationAt. It must be called before the activity starts for the
 * first update to carry it, or be followed by an event, such as a returned result, that makes home
 * read it again.
 */
package com.sr.cejuyiczclds

import android.Manifest
import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.elmemex.base.AboutActivity
import com.elmemex.base.BaseConstant
import com.sr.cejuyiczclds.activity.HomeActivity
import com.sr.cejuyiczclds.activity.SettingActivity
import com.sr.cejuyiczclds.viewmodel.HomeViewModel
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import java.util.Locale

class HomeTest : AppTest() {

    /**
     * Each call builds and fully starts a new activity, so tests that need two separate activities
     * call it twice.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    @Test
    fun threeTabsWithTheirOwnIconsSwitchPagesAndReportEvents() {
        val home = home()
        val tabs = home.findViewById<TabLayout>(R.id.tableLayout)
        assertEquals(3, tabs.tabCount)
        val icons = (0 until 3).map {
            tabs.getTabAt(it)!!.customView!!.findViewById<ImageView>(R.id.tabIcon).drawable
        }
        val expected = listOf(R.drawable.selector_haiba, R.drawable.selector_zhinanzhen, R.drawable.selector_gongju)
        // Icons are compared by the resource each drawable was created from, which works for
        // selector drawables whatever their state.
        icons.zip(expected).forEach { (icon, id) -> assertEquals(id, shadowOf(icon).createdFromResId) }
        assertEquals(listOf("海拔", "指南针", "工具"), (0 until 3).map {
            tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tabTitle).text.toString()
        })
        // Cleared so the event found afterwards can only come from this tab selection.
        ShadowLog.clear()
        tabs.getTabAt(2)!!.select()
        idle()
        assertEquals(2, home.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPage).currentItem)
        // The tools tab hides the tab bar; going back to the first tab shows it again.
        assertEquals(View.GONE, home.findViewById<View>(R.id.tabBar).visibility)
        // The event is matched by its exact message under that log tag.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").any { it.msg == "event 10002_tool_tabbar" })
        tabs.getTabAt(0)!!.select()
        idle()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tabBar).visibility)
    }

    @Test
    fun settingsLeadToAboutAndBackRefreshesTheAltitude() {
        val home = home()
        home.findViewById<View>(R.id.barSetting).performClick()
        val setting = nextActivity() as SettingActivity
        setting.findViewById<View>(R.id.about).performClick()
        val about = nextActivity() as AboutActivity
        // The about screen shows version 1.0 and the app name from resources.
        assertEquals("1.0", about.findViewById<TextView>(R.id.version).text.toString())
        assertEquals(app.getString(R.string.app_name), about.findViewById<TextView>(R.id.appName).text.toString())
        // The filing link starts an ACTION_VIEW intent; only its host is checked.
        about.findViewById<View>(R.id.appBeiAn).performClick()
        val lookup = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, lookup.action)
        assertEquals("beian.miit.gov.cn", lookup.data!!.host)

        locationAt(31.2304, 121.4737)
        // A result from SettingActivity with code 0 and no data makes home read the location
        // again, so the new latitude appears after idle.
        shadowOf(home).receiveResult(Intent(home, SettingActivity::class.java), 0, null)
        idle()
        assertEquals("31.2304", home.findViewById<TextView>(R.id.latitudeValue).text.toString())
    }

    @Test
    fun backAsksBeforeLeavingExceptOnHuawei() {
        val home = home()
        home.onBackPressed()
        // The negative button keeps the activity; only the positive one finishes it, once the
        // looper has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        assertFalse(home.isFinishing)
        home.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(home.isFinishing)

        // Replaces the lazily held channel value in BaseConstant, so activities built afterwards
        // see the new channel.
        setLazy(BaseConstant::class.java, "channel", "_huawei")
        val huawei = home()
        // Reset so the first activity's dialog cannot be mistaken for one shown by the second.
        ShadowAlertDialog.reset()
        huawei.onBackPressed()
        // With that channel, back finishes at once and shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(huawei.isFinishing)
    }

    /**
     * Fills admin area, locality and sub-locality; the sub-locality is what the view model later
     * exposes as district.
     */
    private fun locationAt(latitude: Double, longitude: Double) = locationAt(latitude, longitude, Address(Locale.CHINA).apply {
        setAddressLine(0, "上海市黄浦区人民大道200号")
        adminArea = "上海市"
        locality = "上海市"
        subLocality = "黄浦区"
    })

    @Test
    fun altitudeTabShowsTheLocationAndSharesItWithTheCompass() {
        // Set before the activity is built so its first location update already carries it.
        locationAt(31.2304, 121.4737)
        val home = home()
        idle()
        assertEquals("海拔 12.3 米", home.findViewById<TextView>(R.id.altitudeValue).text.toString())
        assertEquals("上海市黄浦区人民大道200号", home.findViewById<TextView>(R.id.addressValue).text.toString())
        // The compass page reads this same view model value, which is why its locate line and
        // longitude match the altitude tab.
        val location = ViewModelProvider(home).get(HomeViewModel::class.java).aMapLocation.value!!
        assertEquals("黄浦区", location.district)
        assertEquals("上海市黄浦区人民大道200号", home.findViewById<TextView>(R.id.locateTv).text.toString())
        assertEquals("121.4737", home.findViewById<TextView>(R.id.longitude).text.toString())
    }

    @Test
    fun altitudeTabTellsWhyWithoutAFix() {
        val home = home()
        // No location is set and no permission is granted, so the altitude line gives the
        // permission reason and the view model keeps null.
        idle()
        assertEquals("缺少定位权限", home.findViewById<TextView>(R.id.altitudeValue).text.toString())
        assertNull(ViewModelProvider(home).get(HomeViewModel::class.java).aMapLocation.value)
        // Without the permission the home asks for it before the system does.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }
}
