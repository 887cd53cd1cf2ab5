/*
 * Shows one city's weather page and keeps it in step with the data. onViewCreated builds a
 * QQWeatherViewModel from the province, city and county stored in the fragment arguments, draws
 * any cached data, and starts a network load under a loading dialog only the first time.
 * refreshView copies the view model's adapterData and oriData into the current view, then calls
 * changeSky. changeSky posts a background-change EventBus message and recolors the texts when the
 * weather code changes. changeCity swaps the arguments and view model in place and reloads.
 * Text-size events from EventBus resize every TextView found under the scroll view.
 */
package com.elmemex.weather.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.elmemex.base.widget.loaddialog.LoadingDialog
import com.elmemex.weather.R
import com.elmemex.weather.api.QQWeatherViewModel
import com.elmemex.weather.api.getDayWeather
import com.elmemex.weather.api.getDayWeatherIcon
import com.elmemex.weather.api.getDayWindPower
import com.elmemex.weather.api.getMaxDegree
import com.elmemex.weather.api.getMinDegree
import com.elmemex.weather.bean.CityBean
import com.elmemex.weather.manager.SpeakerManager
import com.elmemex.weather.ui.AbstractHomeActivity
import com.elmemex.weather.ui.activity.Language
import com.elmemex.weather.ui.activity.language
import com.elmemex.weather.utils.EventBusMsg
import com.elmemex.weather.utils.MsgType
import com.elmemex.weather.utils.dateToWeek
import com.elmemex.weather.view.HourPrediction
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 具体显示天气的Fragment（支持预加载）
 */
class WeatherFragmentNew2 : Fragment(R.layout.fragment_weather_new) {
    /**
     * Last weather code handled by changeSky. changeSky compares against it, so the background
     * message and the recoloring happen only when the code differs from the one seen before.
     */
    private var preSky: String? = null

    /**@see QQWeatherViewModel 在这之前应该完成QQWeatherViewModel的初始化*/
    lateinit var viewModel: QQWeatherViewModel
    /**
     * Fetched only on the first tap of the volume icon.
     */
    private val speaker: SpeakerManager by lazy {
        SpeakerManager.getInstance()
    }
    /**
     * Held by the fragment, not its view, so it survives view recreation. Only the first
     * onViewCreated starts a network load; later views rely on the cache and on pull-to-refresh.
     */
    private var isFrist = true //是否第一次启动这个Fragment
    /**
     * Read from CITYID_KEY on each access, so it follows the city that changeCity swaps in.
     * changeSky posts this value.
     */
    private val cityCode get() = arguments?.getString(CITYID_KEY)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //参数获取
        val province = arguments?.getString(PROVINCE_KEY) ?: "北京"
        val cityName = arguments?.getString(CITY_KEY) ?: "北京"
        val county = arguments?.getString(COUNTY_KEY)
        // Rebuilt from the arguments on every new view, so it follows the last city written by
        // changeCity.
        viewModel = QQWeatherViewModel(
            province,
            cityName,
            county
        )
        //加载数据
        if (!isFrist) {
            // With preSky cleared, changeSky treats the cached weather code as new. A recreated
            // view is then recolored and the background message is posted again, unless the code
            // is itself null.
            preSky = null //每次预加载都要设置这个为null
        }
        // Cached data is drawn only when initCacheData returns something. Otherwise the layout's
        // own texts stay until a load finishes.
        if (viewModel.initCacheData() != null) {
            refreshView() //把缓存数据加载进去
        }
        if (isFrist) { //第一次加载才重新获取数据
            // The coroutine is tied to the fragment's lifecycle, not the view's, so it can finish
            // after the view is gone; refreshView checks for that.
            lifecycleScope.launch {
                loadingDialog.show()
                viewModel.init()
                loadingDialog.dismiss()
                refreshView()
            }
            // Cleared as soon as the load is launched, not when it completes, so a view recreated
            // mid-load does not start a second load.
            isFrist = false
        }

        initListener()

        // Outside zh_CN, six label texts are hidden.
        if (language != Language.zh_CN) {
            listOf(
                requireView().findViewById<TextView>(R.id.text14),
                requireView().findViewById<TextView>(R.id.text15),
                requireView().findViewById<TextView>(R.id.text12),
                requireView().findViewById<TextView>(R.id.text13),
                requireView().findViewById<TextView>(R.id.text2),
                requireView().findViewById<TextView>(R.id.text4)
            ).forEach {
                it.visibility = View.GONE
            }
        }

        // EventBus throws if the same subscriber registers twice. onDestroy, not onDestroyView,
        // unregisters, so a recreated view finds it still registered. Each new view's texts are
        // collected again and get the saved relative text size.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        textViews.clear()
        // The saved offset is added in pixels to each text's current size; for example, offset 4
        // on a 40px text gives 44px.
        setTextViewChange(AbstractHomeActivity.saveTextSizeRelative)
    }

    /**
     * Bound to the current view on each onViewCreated, because the listeners belong to that view.
     */
    private fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                // Reloads the existing view model with its current city, under the shared loading
                // dialog.
                lifecycleScope.launch {
                    loadingDialog.show()
                    viewModel.init()
                    // The pull-to-refresh spinner is stopped before the new data is drawn, if the
                    // view is still there.
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    loadingDialog.dismiss()
                    refreshView()
                }
            }
        requireView().findViewById<ImageView>(R.id.volume).setOnClickListener {
            // Speech is built from the texts on screen, so it says whatever refreshView drew last.
            var str =
                requireView().findViewById<TextView>(R.id.weatherPhenomena).text.toString()
            // The "/" in the range becomes "到"; for example, "3/12℃" becomes "3到12℃".
            str += "气温：" + requireView().findViewById<TextView>(R.id.temperatureRange).text.replace("/".toRegex(), "到")
            // The sentence is prefixed with "今天天气：" and handed to the speaker together with the
            // volume icon.
            speaker.speak(
                "今天天气：$str",
                requireView().findViewById<ImageView>(R.id.volume)
            )
        }
    }

    /**刷新界面数据*/
    internal fun refreshView() {
        // A load can end after the page's view is gone (paged off). The next view shows the data
        // from the cache that the load saved.
        if (view == null) return
        //现在的气温
        requireView().findViewById<TextView>(R.id.temperature).text = viewModel.adapterData.degree
        //天气现象
        requireView().findViewById<TextView>(R.id.weatherPhenomena).text =
            viewModel.adapterData.weather
        //温度范围
        requireView().findViewById<TextView>(R.id.temperatureRange).text =
            "${viewModel.adapterData.todayMinDegree}/${viewModel.adapterData.todayMaxDegree}℃"
        //湿度
        requireView().findViewById<TextView>(R.id.humidity).text =
            "${viewModel.adapterData.humidity}%"
        //气压
        requireView().findViewById<TextView>(R.id.pressure).text =
            "气压：${viewModel.adapterData.pressure}pa"
        //风力风向
        requireView().findViewById<TextView>(R.id.windPowerDirection).text =
            "风力风向:${viewModel.adapterData.windPower}级、${viewModel.adapterData.windDirection}"
        //舒适度
        requireView().findViewById<TextView>(R.id.comfortDirection).text =
            "舒适度:${viewModel.adapterData.comfort}"
        //空气质量
        requireView().findViewById<TextView>(R.id.airQuality).text =
            "空气质量:${viewModel.adapterData.aqiName}"
        //紫外线指数
        requireView().findViewById<TextView>(R.id.ultravioletIndex).text =
            "紫外线指数:${viewModel.adapterData.ultraviolet}"
        //今天天气数据
        requireView().findViewById<TextView>(R.id.today).text =
            "${viewModel.adapterData.weather} ${viewModel.adapterData.todayMinDegree}-${viewModel.adapterData.todayMaxDegree}"
        //明天天气数据
        requireView().findViewById<TextView>(R.id.tomorrow).text =
            "${viewModel.adapterData.getForecast_24h(2)?.getDayWeather()} ${viewModel.adapterData.getForecast_24h(2)?.getMinDegree()}-${viewModel.adapterData.getForecast_24h(2)?.getMaxDegree()}"
        //绘制逐小时预报
        requireView().findViewById<HourPrediction>(R.id.hourPrediction).let { hourPrediction ->
            viewModel.oriData?.data?.forecast1h?.apply {
                // The hourly chart is cleared and refilled only when oriData carries forecast1h.
                // Without it, the previous chart stays.
                hourPrediction.cleanHourlyData()
                hourPrediction.addAllHourlyData(this)
            }
        }
        //逐日天气预测
        //标题
        listOf<TextView>(
            requireView().findViewById(R.id.yesterday),
            requireView().findViewById(R.id.todayText),
            requireView().findViewById(R.id.tomorrowText),
            requireView().findViewById(R.id.week1Text),
            requireView().findViewById(R.id.week2Text),
            requireView().findViewById(R.id.week3Text),
            requireView().findViewById(R.id.week4Text),
            requireView().findViewById(R.id.week5Text)
        ).forEachIndexed { index, textView ->
            viewModel.adapterData.getForecast_24h(index)?.run {
                // Indexes 0 to 7 are yesterday, today, tomorrow and five more days; index 2 is
                // also the "tomorrow" summary above. The date is parsed as "yyyy-MM-dd" into a
                // weekday label, and a missing forecast leaves that header as it was.
                textView.text = dateToWeek("yyyy-MM-dd", time)
            }
        }
        //日期
        val date by lazy {
            // These lists are lazy, so the eight lookups run only when the loop first finds a
            // forecast.
            listOf<TextView>(
                requireView().findViewById(R.id.yesterdayDate),
                requireView().findViewById(R.id.todayDate),
                requireView().findViewById(R.id.tomorrowDate),
                requireView().findViewById(R.id.week1Date),
                requireView().findViewById(R.id.week2Date),
                requireView().findViewById(R.id.week3Date),
                requireView().findViewById(R.id.week4Date),
                requireView().findViewById(R.id.week5Date),
            )
        }
        //天气图标
        val skyIcon by lazy {
            listOf<ImageView>(
                requireView().findViewById(R.id.yesterdayIcon),
                requireView().findViewById(R.id.todayIcon),
                requireView().findViewById(R.id.tomorrowIcon),
                requireView().findViewById(R.id.week1Icon),
                requireView().findViewById(R.id.week2Icon),
                requireView().findViewById(R.id.week3Icon),
                requireView().findViewById(R.id.week4Icon),
                requireView().findViewById(R.id.week5Icon),
            )
        }
        //最高温度
        val temperatureMax by lazy {
            listOf<TextView>(
                requireView().findViewById(R.id.yesterdayMaxTemp),
                requireView().findViewById(R.id.todayMaxTemp),
                requireView().findViewById(R.id.tomorrowMaxTemp),
                requireView().findViewById(R.id.week1MaxTemp),
                requireView().findViewById(R.id.week2MaxTemp),
                requireView().findViewById(R.id.week3MaxTemp),
                requireView().findViewById(R.id.week4MaxTemp),
                requireView().findViewById(R.id.week5MaxTemp)
            )
        }
        //最低温度
        val temperatureMin by lazy {
            listOf<TextView>(
                requireView().findViewById(R.id.yesterdayMinTemp),
                requireView().findViewById(R.id.todayMinTemp),
                requireView().findViewById(R.id.tomorrowMinTemp),
                requireView().findViewById(R.id.week1MinTemp),
                requireView().findViewById(R.id.week2MinTemp),
                requireView().findViewById(R.id.week3MinTemp),
                requireView().findViewById(R.id.week4MinTemp),
                requireView().findViewById(R.id.week5MinTemp)
            )
        }
        //风级
        val windGrade by lazy {
            listOf<TextView>(
                requireView().findViewById(R.id.yesterdayWindGrade),
                requireView().findViewById(R.id.todayWindGrade),
                requireView().findViewById(R.id.tomorrowWindGrade),
                requireView().findViewById(R.id.week1WindGrade),
                requireView().findViewById(R.id.week2WindGrade),
                requireView().findViewById(R.id.week3WindGrade),
                requireView().findViewById(R.id.week4WindGrade),
                requireView().findViewById(R.id.week5WindGrade),
            )
        }
        //天气
        val sky by lazy {
            listOf<TextView>(
                requireView().findViewById(R.id.yesterdaySky),
                requireView().findViewById(R.id.todaySky),
                requireView().findViewById(R.id.tomorrowSky),
                requireView().findViewById(R.id.week1Sky),
                requireView().findViewById(R.id.week2Sky),
                requireView().findViewById(R.id.week3Sky),
                requireView().findViewById(R.id.week4Sky),
                requireView().findViewById(R.id.week5Sky),
            )
        }
        // Each of the eight indexes selects the same column in all six lists. A null forecast for
        // an index leaves that column's old content.
        for (index in 0..7) {
            viewModel.adapterData.getForecast_24h(index)?.let { forecast ->
                date[index].text = forecast.time
                // Glide is bound to this fragment, so the icon load follows the fragment's
                // lifecycle.
                Glide.with(this).load(forecast.getDayWeatherIcon()).into(skyIcon[index])
                sky[index].text = forecast.getDayWeather()
                temperatureMax[index].text = forecast.getMaxDegree()
                temperatureMin[index].text = forecast.getMinDegree()
                // The wind power gets "级" appended; for example, "3" becomes "3级".
                windGrade[index].text = "${forecast.getDayWindPower()}级"
            }
        }
        //生活指数
        requireView().findViewById<TextView>(R.id.ultravioletState).text =
            viewModel.adapterData.ultraviolet
        // The life-index panel reuses the comfort and ultraviolet values already shown above, plus
        // car wash and chill.
        requireView().findViewById<TextView>(R.id.comfortState).text =
            viewModel.adapterData.comfort
        requireView().findViewById<TextView>(R.id.carWashState).text =
            viewModel.adapterData.carwash
        requireView().findViewById<TextView>(R.id.coldState).text =
            viewModel.adapterData.chill

        // Runs last, after the texts are filled, because it recolors those same views.
        changeSky()
    }

    /**
     * The arguments are replaced as a whole, so keys set only by newInstance, such as latitude and
     * longitude, are dropped. cityCode then reports the new city.
     */
    fun changeCity(city: CityBean) {
        arguments = bundleOf(
            PROVINCE_KEY to city.province,
            CITY_KEY to city.city,
            COUNTY_KEY to city.county,
            CITYID_KEY to city.cityCode,
        )
        //参数获取
        val province = arguments?.getString(PROVINCE_KEY) ?: "北京"
        val cityName = arguments?.getString(CITY_KEY) ?: "北京."
        val county = arguments?.getString(COUNTY_KEY)
        // The new view model is not loaded from cache. The screen keeps the previous city's values
        // until init completes.
        viewModel = QQWeatherViewModel(
            province,
            cityName,
            county
        )

        // Unlike the other loads, this one shows no loading dialog.
        lifecycleScope.launch {
            viewModel.init()
            refreshView()
        }
    }

    /**根据天气转换皮肤*/
    private fun changeSky() {
        // let is called without a safe call, so the block also runs when the weather code is null;
        // null is compared and stored like any other code.
        viewModel.oriData?.data?.observe?.weather_code.let {
            if (preSky != it) {
                // The message carries this page's city code and the new weather code, so a
                // receiver can tell which page it came from.
                EventBus.getDefault().post(EventBusMsg().apply {
                    bundle.putString("city_code", cityCode)
                    bundle.putString("city_sky", it)
                    type = MsgType.changeBackground
                })
                listOf<TextView>(
                    requireView().findViewById(R.id.text11),
                    requireView().findViewById(R.id.text12),
                    requireView().findViewById(R.id.text13),
                    requireView().findViewById(R.id.text14),
                    requireView().findViewById(R.id.text15),
                    requireView().findViewById(R.id.temperature),
                    requireView().findViewById(R.id.weatherPhenomena),
                    requireView().findViewById(R.id.temperatureRange),
                    requireView().findViewById(R.id.humidity),
                    requireView().findViewById(R.id.windPowerDirection),
                    requireView().findViewById(R.id.windPowerDirection),
                    requireView().findViewById(R.id.ultravioletIndex),
                    requireView().findViewById(R.id.airQuality),
                    requireView().findViewById(R.id.pressure),
                    requireView().findViewById(R.id.comfortDirection),
                ).let { textViews ->
                    if (it == "02") {
                        // Only code "02" gets dark blue texts and divider. Leaving "02" restores
                        // white. A change between two other codes posts the message but leaves the
                        // colors alone. For example, preSky "02" and new code "01" turns the texts
                        // white.
                        textViews.forEach { view ->
                            view.setTextColor(Color.parseColor("#00367B"))
                        }
                        requireView().findViewById<View>(R.id.line)
                            .setBackgroundColor(Color.parseColor("#00367B"))
                    } else if (preSky == "02") {
                        textViews.forEach { view ->
                            view.setTextColor(Color.parseColor("#ffffff"))
                        }
                        requireView().findViewById<View>(R.id.line)
                            .setBackgroundColor(Color.parseColor("#ffffff"))
                    }
                }
            }
            // Stored on every call, so the next call compares against this one.
            preSky = it
        }
    }

    /**
     * 生成加载对话框*/
    internal val loadingDialog: LoadingDialog by lazy {
        // Created on first use from the fragment's context and shared by the first load and
        // pull-to-refresh.
        LoadingDialog(requireContext())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the guarded register in onViewCreated, so one registration lasts across view
        // recreations.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Filled from the current view's scroll view and reused for every later size change.
     */
    private val textViews = HashSet<TextView>()

    /**
     * Delivered on the main thread because it changes views. Each change adds to the current
     * sizes, so two events of +2 grow every text by 4px.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun textSizeChange(changeSize: AbstractHomeActivity.TextSizeChange) {
        setTextViewChange(changeSize.change)
    }

    /**
     * change is in pixels, because textSize returns pixels and the new size is set with
     * COMPLEX_UNIT_PX.
     */
    private fun setTextViewChange(change: Int) {
        // Collected only when empty; onViewCreated empties it for each new view.
        if (textViews.isEmpty()) {
            // Only texts under the scroll view are collected; views outside it keep their size.
            val scrollView = requireView().findViewById<ScrollView>(R.id.scrollView)
            findTextView(scrollView)
        }
        textViews.forEach {
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.textSize + change)
        }
    }

    /**
     * Walks the tree depth-first. ViewGroups are descended and any other TextView is kept,
     * including subclasses such as buttons. The set ignores repeats.
     */
    private fun findTextView(view: View) {
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findTextView(view.getChildAt(i))
            }
        } else if (view is TextView) {
            textViews.add(view)
        }
    }


    /**
     * Argument keys shared by newInstance and changeCity. onViewCreated reads the first three and
     * cityCode reads CITYID_KEY.
     */
    companion object {
        const val PROVINCE_KEY = "province"
        const val CITY_KEY = "city"
        const val COUNTY_KEY = "county"
        const val CITYID_KEY = "city_id"

        fun newInstance(city: CityBean): WeatherFragmentNew2 {
            val weatherFragment = WeatherFragmentNew2()
            // Set before the fragment is attached, so the values are saved and restored with the
            // fragment when it is recreated.
            weatherFragment.arguments = bundleOf(
                PROVINCE_KEY to city.province,
                CITY_KEY to city.city,
                COUNTY_KEY to city.county,
                CITYID_KEY to city.cityCode,
                "latitude" to city.latitude,
                "longitude" to city.longitude,
            )
            return weatherFragment
        }
    }
}
