/*
 * Shows a swipeable pager of weather pages, one per city, with page 0 kept for the device's
 * located city. initView loads the saved cities into the shared list behind
 * ManageCityActivity.showCitys, wires the pager and its indicator, and starts a one-shot AMap
 * location request whose listener inserts or updates page 0. EventBus messages add, delete or
 * choose cities and deliver each city's sky value, which is cached by city code and drawn on the
 * DynamicWeatherView only while that city is on screen. Every adapter refresh writes the whole
 * list back to preferences, and changes to the location setting re-run the location request while
 * the view exists.
 */
package com.elmemex.weather.ui.fragment

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import android.util.Log
import android.view.View
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.toast
import com.elmemex.weather.R
import com.elmemex.weather.bean.CityBean
import com.elmemex.weather.ui.activity.Language
import com.elmemex.weather.ui.activity.ManageCityActivity
import com.elmemex.weather.ui.activity.language
import com.elmemex.weather.utils.EventBusMsg
import com.elmemex.weather.utils.MsgType
import com.elmemex.weather.wight.BitmapTypeImpl
import com.elmemex.weather.wight.DynamicWeatherView
import com.elmemex.weather.wight.RainTypeImpl
import kotlinx.android.synthetic.main.fragment_home_new.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap
import java.util.Locale

/**
 * 主界面
 */
class HomeFragment_w : BaseFragment() {

    /**
     * Companion state outlives each fragment instance, so the city list survives view
     * recreation.
     */
    companion object {
        /**
         * Preferences key under which the city list is stored as JSON. initView reads it and the
         * adapter's notifyDataSetChanged writes it.
         */
        val CITYS_INFO = "city_info"
        /**
         * The location listener treats page 0 as the located city only when its cityCode equals
         * this value.
         */
        val LOCATION_CODE = "000000"//默认定位地区代码
        /**
         * A getter, so each access reads ManageCityActivity.showCitys. The adapter, the event
         * handlers and the location listener all change that same list.
         */
        val citys get() = ManageCityActivity.showCitys
    }


    override fun getLayoutId() = R.layout.fragment_home_new

    private val pageAdapter by lazy { WeatherPageAdapter(childFragmentManager) }

    /**
     * Page fragments indexed by pager position. getItem reuses an entry only while its latitude
     * and longitude arguments still match the city at that position.
     */
    private val childFragment by lazy { ArrayList<Fragment>() }
    private val locationManager by lazy {
        requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    /**
     * Fires when the allowed-location-providers setting changes. Location restarts only if at
     * least one of the three providers is enabled, so turning location off starts nothing.
     */
    private val mGpsMonitor: ContentObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)

            val enabled = listOf(
                LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER
            )
                .any(locationManager::isProviderEnabled)

            if (enabled) locationClient()
        }
    }

    override fun initView() {

        // Registered on each view creation and unregistered in onDestroyView, so at most one
        // registration exists per view.
        requireContext().contentResolver.registerContentObserver(
            Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
            false,
            mGpsMonitor
        )

        // From API 24 the configuration holds a list of locales, and the first entry is the
        // preferred one.
        val locale: Locale =
            if (Build.VERSION.SDK_INT >= 24) resources.configuration.locales[0]
            else resources.configuration.locale

        val lang = locale.language
        // A language code shorter than two letters leaves the global language as it was. Any code
        // containing "zh" selects Chinese, and every other code selects English.
        if (lang.length >= 2) {
            if (lang.contains("zh")) {
                language = Language.zh_CN
            } else {
                language = Language.en_US
            }
        }

        // initView runs on every view creation, but unregister happens only in onDestroy. EventBus
        // throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        val cityJson = SPUtil.getInstance().getString(CITYS_INFO)
        if (cityJson != null) {
            // The list lives outside this fragment and can already hold cities when the view is
            // rebuilt. Parsing into a non-empty list would duplicate every city.
            if (citys.isEmpty()) {
                citys.addAll(GsonUtils.parseArray(cityJson, Array<CityBean>::class.java))
            }
        }
        // The adapter must be set before the indicator is bound to the pager. locationClient runs
        // afterwards, so its callback can refresh both.
        viewPage.adapter = pageAdapter
        simplePagerIndicator.setViewPager(viewPage)
        locationClient()
        initClick()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireContext().contentResolver.unregisterContentObserver(mGpsMonitor)
    }

    /**
     * The location listener calls this first, so ending the loading state also refreshes the pages
     * and the indicator.
     */
    override fun dismissLoading(){
        super.dismissLoading()
        pageAdapter.notifyDataSetChanged()
        simplePagerIndicator.notifyDataSetChanged()
    }

    private fun initClick() {
        add.setOnClickListener {
            startActivity(Intent(context, ManageCityActivity::class.java))
        }
        viewPage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Positions past the end of the list are ignored. A city with no cached sky keeps
            // whatever background is already shown.
            override fun onPageSelected(position: Int) {
                if (position >= citys.size) return
                val city = citys[position]
                // 设置对应城市的天气背景,没有的话不用设置
                val sky = savedBackground[city.cityCode] ?: return
                // 设置背景
                setBackground(sky)
            }
        })

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addOrDeleteCity(msg: EventBusMsg) {
        // This handler and chooseCity receive every EventBusMsg, so each one filters by msg.type.
        if (msg.type != MsgType.addCity && msg.type != MsgType.deleteCity) return
        val cityBean = msg.data
        if (cityBean !is CityBean) return
        if (msg.type == MsgType.addCity) {
            // Duplicates are matched by exact string equality of latitude and longitude, not by
            // cityCode. Adding a duplicate only switches to its existing page.
            val i = citys.indexOfFirst {
                it.latitude == cityBean.latitude &&
                        it.longitude == cityBean.longitude
            }
            if (i != -1) {
                viewPage.currentItem = i
                return
            }
            // The cap of 10 pages counts the located city at page 0.
            if (citys.size >= 10) {
                toast(R.string.tipsMaxCity)
                return
            }
            // Adding, then notifying (which also saves the list), then selecting the last page
            // shows the new city. With 3 cities, the new one lands at index 3.
            citys.add(cityBean)
            pageAdapter.notifyDataSetChanged()
            viewPage.currentItem = citys.size - 1
        } else if (msg.type == MsgType.deleteCity) {
            // The list entry is removed by CityBean equality, while the cached fragment is found
            // by coordinates. Dropping the fragment keeps getItem from reusing it, and
            // getItemPosition returns POSITION_NONE for its page.
            citys.remove(cityBean)
            val fragment = childFragment.find {
                it.arguments?.getString("latitude") == cityBean.latitude &&
                        it.arguments?.getString("longitude") == cityBean.longitude
            }
            if (fragment != null) childFragment.remove(fragment)
            pageAdapter.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chooseCity(msg: EventBusMsg) {
        if (msg.type != MsgType.chooseCity) return
        val position = msg.data
        if (position !is Int) return
        if (citys.size > position) {
            viewPage.currentItem = position
        }
    }

    /**
     * Last sky value received for each cityCode. onPageSelected reads it to restore a city's
     * background when its page is shown.
     */
    private val savedBackground: HashMap<String, String> by lazy { HashMap<String, String>() }

    /**
     * Both effects draw on the same dynamic view. Because they are lazy, they are built on first
     * use, and that first use needs the fragment's view to exist.
     */
    private val rain by lazy {
        RainTypeImpl(context, requireView().findViewById(R.id.dynamic))
    }
    private val bitmapType by lazy {
        BitmapTypeImpl(context, requireView().findViewById(R.id.dynamic))
    }

    /**
     * Without a threadMode, EventBus delivers this on the thread that posted the message.
     */
    @Subscribe
    fun changeBackground(msg: EventBusMsg) {
        if (msg.type != MsgType.changeBackground) return
        // A missing key or an unknown city code drops the message before anything is cached. The
        // sky is cached even when the city is not on screen, so onPageSelected can apply it later.
        val cityCode = msg.bundle.getString("city_code") ?: return
        val city = citys.find { it.cityCode == cityCode } ?: return
        val sky = msg.bundle.getString("city_sky") ?: return
        // 保存当前状态
        savedBackground[cityCode] = sky
        // 判断当前城市是不是显示的城市
        val currentItem = viewPage.currentItem
        if (currentItem >= citys.size) return
        // Only the displayed city's sky is drawn. The check compares the found CityBean with the
        // current page's entry.
        if (city != citys[currentItem]) return
        // 设置背景
        setBackground(sky)
    }

    private fun setBackground(sky: String) {
        // The effect view is shown when the first background is set.
        if (requireView().findViewById<DynamicWeatherView>(R.id.dynamic).visibility == View.GONE) {
            requireView().findViewById<DynamicWeatherView>(R.id.dynamic).visibility = View.VISIBLE
        }
        // "RAIN" (the older sky value) and the QQ weather rain codes 03-12, 19 and 21-25 select the
        // rain effect. Every other value goes to the bitmap type.
        if (sky == "RAIN" || sky.toIntOrNull()?.let { it in 3..12 || it == 19 || it in 21..25 } == true) {
            requireView().findViewById<DynamicWeatherView>(R.id.dynamic).type = rain
            // The rain drawable is loaded only once and kept on the rain instance. For example,
            // "05" parses to 5, which is in 3..12, so it takes this branch; "13" falls through to
            // the bitmap type.
            if (rain.mBackground == null) {
                rain.mBackground =
                    ContextCompat.getDrawable(BaseConstant.context, R.drawable.rain_background)
            }
        } else {
            // The sky value is set before the type is assigned, so the view already sees the new
            // value when it switches.
            bitmapType.sky = sky
            requireView().findViewById<DynamicWeatherView>(R.id.dynamic).type = bitmapType
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        //销毁定位
        mLocationClient.onDestroy()
    }

    /**
     * An inner class, so it reads this fragment's childFragment cache and indicator directly.
     */
    inner class WeatherPageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // Throws if position is outside citys. It relies on getCount returning citys.size.
            val city = citys[position]
            if (childFragment.size > position) {
                val f = childFragment[position]
                if (f.arguments?.getString("latitude") == city.latitude &&
                    f.arguments?.getString("longitude") == city.longitude
                ) {
                    return f
                }
            }
            // A fresh page replaces a stale entry at the same index, or is appended when the cache
            // is shorter than position.
            val fragment = WeatherFragmentNew2.newInstance(city)
            if (childFragment.size > position) {
                childFragment[position] = fragment
            } else {
                childFragment.add(fragment)
            }
            return fragment
        }

        /** Pages are kept by their city, so after a removal each page moves with its city or goes. */
        override fun getItemId(position: Int) = citys[position].let { "${it.latitude},${it.longitude}" }.hashCode().toLong()

        /**
         * Looks up each page's city by coordinates. A page whose city was removed gets
         * POSITION_NONE and is destroyed by the pager, and a city that moved keeps its fragment at
         * the new index.
         */
        override fun getItemPosition(page: Any): Int {
            val arguments = (page as Fragment).arguments
            val position = citys.indexOfFirst {
                it.latitude == arguments?.getString("latitude") && it.longitude == arguments?.getString("longitude")
            }
            return if (position == -1) POSITION_NONE else position
        }

        override fun getCount(): Int {
            return citys.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return citys[position].cityName
        }

        /**
         * Every data change also refreshes the indicator and saves the full list as JSON, so
         * additions, deletions and location updates survive a restart.
         */
        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()
            simplePagerIndicator.notifyDataSetChanged()
            SPUtil.getInstance().putString(CITYS_INFO, GsonUtils.parseToJsonString(citys))
        }
    }

    // ======================================定位========================================
    private val mLocationClient: AMapLocationClient by lazy {
        AMapLocationClient(BaseConstant.context)
    }
    private val mLocationOption: AMapLocationClientOption by lazy { AMapLocationClientOption() }
    /**
     * One listener instance, set again on every locationClient call.
     */
    private val mLocationListener by lazy {
        AMapLocationListener {
            // 结束加载
            dismissLoading()
            // The bean starts with fixed fallback address and coordinates. A successful result
            // overwrites them, while a failure or a null result keeps them, so every callback
            // yields a city for page 0.
            val bean = CityBean()
            bean.address = "北京市,东城区"
            bean.cityName = "北京市"
            bean.cityCode = LOCATION_CODE
            bean.latitude = "39.928353"
            bean.longitude = "116.416357"
            if (it != null) {
                // An errorCode of 0 means success; any other value takes the failure branch.
                if (it.errorCode == 0) {
                    bean.address = it.address
                    bean.cityName = it.city
                    bean.province = it.province
                    bean.city = it.city
                    // cityCode is LOCATION_CODE on both paths, so the check below recognizes page
                    // 0 next time.
                    bean.cityCode = LOCATION_CODE
                    bean.latitude = it.latitude.toString()
                    bean.longitude = it.longitude.toString()
                    Log.i("mylog", "定位成功")
                } else {
                    Log.i("mylog", "定位失败")

                    toast(R.string.locationFail)
                    Log.e(
                        "AmapError", "location Error, ErrCode:"
                                + it.errorCode + ", errInfo:"
                                + it.errorInfo
                    )
                }
            } else {
                toast(R.string.locationFail)
            }

            // The first result puts the located city in front as page 0, before any city the user
            // added meanwhile. Later results overwrite page 0 only when the coordinates differ,
            // which avoids needless rewrites and saves.
            if (citys.firstOrNull()?.cityCode != LOCATION_CODE) {
                citys.add(0, bean)
                pageAdapter.notifyDataSetChanged()
            } else {
                // 之前已经定位过了,判断当前定位信息是否变化
                val locationBean = citys.first()
                // For example, a failed request after an earlier success brings the fallback
                // coordinates. These differ from the located ones, so page 0 is replaced with the
                // fallback city.
                if (locationBean.latitude != bean.latitude || locationBean.longitude != bean.longitude) {
                    citys[0] = bean
                    pageAdapter.notifyDataSetChanged()
                }
            }
            // 定位完成后停止定位
            mLocationClient.stopLocation()
        }
    }

    /**
     * Each call sets the listener and the options again, then starts location. isOnceLocation
     * makes each call deliver one result, and httpTimeOut is 20000 ms, which is 20 seconds.
     */
    private fun locationClient() {
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener)
        //低功耗定位模式：不会使用GPS和其他传感器，只会使用网络定位（Wi-Fi和基站定位）；
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
        //返回地址描述信息
        mLocationOption.isNeedAddress = true
        //单位是毫秒
        mLocationOption.httpTimeOut = 20000
        //获取一次定位结果
        mLocationOption.isOnceLocation = true
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
        //启动定位
        mLocationClient.startLocation()
        Log.i("mylog", "开始定位")
    }

}
