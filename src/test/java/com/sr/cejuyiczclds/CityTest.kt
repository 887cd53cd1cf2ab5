/*
 * Drives the weather city screens: searching for cities, adding a hot or a located city, restoring
 * saved cities, refusing to add without a network, and switching or removing cities in the
 * manager. HomeFragment_w.citys is the static list the screens share, with the located city first,
 * and the tests read it to see what changed; pages that load weather are awaited with waitUntil.
 */
package com.sr.cejuyiczclds

import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Address
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elmemex.base.util.SPUtil
import com.elmemex.weather.bean.CityBean
import com.elmemex.weather.ui.activity.ChooseCityActivity
import com.elmemex.weather.ui.activity.HomeActivity_w
import com.elmemex.weather.ui.activity.ManageCityActivity
import com.elmemex.weather.ui.fragment.HomeFragment_w
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.Locale

class CityTest : WeatherServerTest() {

    /** The weather home with its located (Beijing) page. */
    private fun weatherHome() = Robolectric.buildActivity(HomeActivity_w::class.java).setup().get().also {
        // Setup returns before the located page is added; waiting on the list keeps the assertions
        // from racing it.
        waitUntil { HomeFragment_w.citys.isNotEmpty() }
    }

    private fun chooseCity() = Robolectric.buildActivity(ChooseCityActivity::class.java).setup().get()

    private fun rows(recycler: RecyclerView): List<View> {
        // Measured and laid out by hand, 1080 px wide and up to 4000 px tall, so the recycler
        // binds rows; rows below that height are not returned.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        recycler.layout(0, 0, 1080, 4000)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    private fun rowTexts(recycler: RecyclerView) = rows(recycler).flatMap { texts(it) }

    @Test
    fun searchFindsCitiesByProvinceCityOrCountyAndClears() {
        val choose = chooseCity()
        val search = choose.findViewById<EditText>(R.id.textSearch)
        val results = choose.findViewById<RecyclerView>(R.id.searchResultView)
        // A province name lists its cities as "city, province" and hides the hot cities.
        search.setText("广东")
        assertEquals(listOf("广州, 广东", "深圳, 广东", "珠海, 广东", "佛山, 广东"), rowTexts(results))
        assertEquals(View.GONE, choose.findViewById<View>(R.id.hotCity).visibility)
        // A district name finds the city it belongs to; a name with no match (London) shows no
        // rows.
        search.setText("海淀")
        assertEquals(listOf("海淀, 北京"), rowTexts(results))
        search.setText("伦敦")
        assertEquals(emptyList<String>(), rowTexts(results))
        // The clear icon empties the field and brings back the hot cities in place of the results.
        choose.findViewById<View>(R.id.deleteIcon).performClick()
        assertEquals("", search.text.toString())
        assertEquals(View.VISIBLE, choose.findViewById<View>(R.id.hotCity).visibility)
        assertEquals(View.GONE, results.visibility)
    }

    @Test
    fun hotCityIsAddedAndTheHomeSwitchesToItsPage() {
        val home = weatherHome()
        val choose = chooseCity()
        val hot = rows(choose.findViewById(R.id.hotCity))
        // 22 hot cities; the second row is Shanghai, as the assertions below show.
        assertEquals(22, choose.findViewById<RecyclerView>(R.id.hotCity).adapter!!.itemCount)
        hot[1].performClick()
        // The chooser finishes at once; idle runs the main-looper work the click queued before the
        // home is checked.
        assertTrue(choose.isFinishing)
        idle()
        // The located entry has a cityName and no city; the added one is the reverse.
        assertEquals(listOf("北京市", null), HomeFragment_w.citys.map { it.cityName })
        assertEquals("上海", HomeFragment_w.citys[1].city)
        assertEquals(1, home.findViewById<ViewPager>(R.id.viewPage).currentItem)
        val pages = home.supportFragmentManager.fragments.first { it is HomeFragment_w }.childFragmentManager
        // The new page's weather loads in the background; the wait ends when the Shanghai page
        // shows 9.
        waitUntil {
            pages.fragments.any {
                it.arguments?.getString("city") == "上海" && it.view?.findViewById<TextView>(R.id.temperature)?.text.toString() == "9"
            }
        }
    }

    @Test
    fun savedCitiesComeBackAfterTheLocatedOne() {
        weatherHome()
        chooseCity().let { rows(it.findViewById(R.id.hotCity))[1].performClick() }
        idle()
        // Empties the in-memory list so the second home must rebuild it: located city first, then
        // Shanghai.
        HomeFragment_w.citys.clear()
        val again = weatherHome()
        assertEquals(listOf(null, "上海"), HomeFragment_w.citys.map { it.city })
        assertEquals(2, again.findViewById<ViewPager>(R.id.viewPage).adapter!!.count)
    }

    @Test
    fun withoutNetworkNoCityIsAdded() {
        weatherHome()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // With no active network the add fails with a toast saying so, only the located city
        // remains, and the chooser still closes.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val choose = chooseCity()
        rows(choose.findViewById(R.id.hotCity))[0].performClick()
        idle()
        assertEquals("没有网络，添加城市失败", ShadowToast.getTextOfLatestToast())
        assertEquals(1, HomeFragment_w.citys.size)
        assertTrue(choose.isFinishing)
    }

    @Test
    fun locateThenAddTheLocatedCity() {
        weatherHome()
        val choose = chooseCity()
        val locate = choose.findViewById<TextView>(R.id.locationCity)
        locate.performClick()
        // Confirms the dialog the locate tap opens; a permission request with code 11 follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val request = shadowOf(choose).lastRequestedPermission
        assertEquals(11, request.requestCode)
        // The fix and its address are in place before the grant, ready for the location request
        // that follows it.
        locationAt(23.1291, 113.2644, Address(Locale.CHINA).apply {
            setAddressLine(0, "广东省广州市越秀区")
            adminArea = "广东省"
            locality = "广州市"
            subLocality = "越秀区"
        })
        // Robolectric does not answer permission requests itself, so the grant is delivered by
        // hand.
        choose.onRequestPermissionsResult(11, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertEquals("广州市", locate.text.toString())
        // A second tap on the located name adds that city and closes the chooser.
        locate.performClick()
        idle()
        assertTrue(choose.isFinishing)
        val added: CityBean = HomeFragment_w.citys.last()
        // Fields come from the address parts; latitude is kept as text.
        assertEquals(listOf("广东省", "广州市", "越秀区", "23.1291"), listOf(added.province, added.city, added.county, added.latitude))
    }

    @Test
    fun manageCitiesSwitchesAndRemovesButNotTheFirst() {
        val home = weatherHome()
        HomeFragment_w.citys.add(CityBean().apply { province = "上海"; city = "上海"; address = "上海市"; cityCode = "101020100"; latitude = "31.2304"; longitude = "121.4737" })
        HomeFragment_w.citys.add(CityBean().apply { province = "广东"; city = "广州"; address = "广东省广州市"; cityCode = "101280101"; latitude = "23.1291"; longitude = "113.2644" })
        // The items were added straight to the static list, so the adapter is told by hand.
        home.findViewById<ViewPager>(R.id.viewPage).adapter!!.notifyDataSetChanged()
        // Cached weather under Shanghai's city code: the list shows −2.7 as −3℃ with an icon,
        // while Guangzhou, with nothing cached, shows neither.
        SPUtil.getInstance().putString("101020100", """{"realTimeBean":{"result":{"skycon":"RAIN","temperature":-2.7}}}""")
        home.findViewById<View>(R.id.add).performClick()
        val manage = nextActivity() as ManageCityActivity
        assertEquals("城市管理", manage.findViewById<TextView>(R.id.titleText).text.toString())
        val list = manage.findViewById<RecyclerView>(R.id.searchResultView)
        assertEquals(listOf("北京市,东城区", "上海", "上海市", "-3℃", "广州", "广东省广州市"), rowTexts(list))
        fun icons() = rows(list).map { it.findViewById<ImageView>(R.id.icon).drawable != null }
        assertEquals(listOf(false, true, false), icons())

        // Long-press and confirm on the located row is refused with a toast saying it cannot be
        // deleted.
        rows(list)[0].performLongClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("定位城市不能删除", ShadowToast.getTextOfLatestToast())
        // The same on Shanghai removes it from the list, the manager and the pager; Guangzhou
        // becomes row 1.
        rows(list)[1].performLongClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf(null, "广州"), HomeFragment_w.citys.map { it.city })
        assertEquals(listOf(false, false), icons())
        assertEquals(2, home.findViewById<ViewPager>(R.id.viewPage).adapter!!.count)

        rows(list)[1].performClick()
        idle()
        assertEquals(1, home.findViewById<ViewPager>(R.id.viewPage).currentItem)
        val pages = home.supportFragmentManager.fragments.first { it is HomeFragment_w }.childFragmentManager
        // The pager adapter marks only the current page's menu visible, so this picks the page
        // shown.
        val shown = pages.fragments.single { it.isMenuVisible && !it.isDetached }
        assertEquals("广州", shown.arguments?.getString("city"))
        waitUntil { shown.view?.findViewById<TextView>(R.id.temperature)?.text.toString() == "19" }
        assertTrue(manage.isFinishing)
        // The right icon in the manager opens the city chooser.
        manage.findViewById<View>(R.id.rightIcon).performClick()
        assertEquals(ChooseCityActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
