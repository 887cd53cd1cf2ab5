/*
 * Shows the weather for one city, whose coordinates, name, address and code arrive as fragment
 * arguments built by newInstance and are read lazily into a CityBean. initView first fills the
 * screen from a cached CityWeather JSON stored in SPUtil under the city code, and asks the
 * presenter for fresh data when there is no cache or on the first view creation; pull-to-refresh
 * asks again. The public on* methods write realtime, daily and hourly beans into the views, so
 * they need the fragment's view to exist. preSky carries the last sky code between calls so the
 * background event and text recolouring fire only when the sky changes.
 */
package com.elmemex.weather.ui.fragment

import android.graphics.Color
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.elmemex.ad.manager.AdController
import com.elmemex.base.baseclass.BaseMvpFragment
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.toast
import com.elmemex.weather.R
import com.elmemex.weather.bean.CityBean
import com.elmemex.weather.bean.CityWeather
import com.elmemex.weather.bean.DailyBean
import com.elmemex.weather.bean.HourlyBean
import com.elmemex.weather.bean.PredictionDaily
import com.elmemex.weather.bean.WeatherDailyBean
import com.elmemex.weather.bean.WeatherHourlyBean
import com.elmemex.weather.bean.WeatherRealTimeBean
import com.elmemex.weather.presenter.WeatherPresenter
import com.elmemex.weather.ui.activity.HomeActivity_w
import com.elmemex.weather.ui.activity.Language
import com.elmemex.weather.utils.EventBusMsg
import com.elmemex.weather.utils.MsgType
import com.elmemex.weather.utils.aqiToDegree
import com.elmemex.weather.utils.codeToWeatherString
import com.elmemex.weather.utils.fengDegree
import com.elmemex.weather.utils.fengXiang
import com.elmemex.weather.utils.humidityText
import com.elmemex.weather.utils.pressureText
import com.elmemex.weather.utils.wenDuToCelsius
import com.elmemex.weather.view.HourPrediction
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus

/**
 * 天气主要界面
 */
class WeatherFragmentNew : BaseMvpFragment<WeatherFragmentNew, WeatherPresenter>(){

    /**
     * Sky code last shown by onRealTimeWeather; compared with each new skycon to decide whether to
     * post a background change and recolour the text.
     */
    private var preSky: String? = null
    /**
     * True until initView has taken the cached path once; after that a cached view no longer
     * triggers a network request on its own.
     */
    private var isFrist = true
    /**
     * Last CityWeather parsed from the cache in initView.
     */
    private var cityWeather: CityWeather? = null

    /**
     * Each argument is read on first use, so these are null if the fragment was not created
     * through newInstance with the matching key.
     */
    private val latitude by lazy { arguments?.getString(LATITUDE_KEY) }
    private val longitude by lazy { arguments?.getString(LONGITUDE_KEY) }
    private val cityName by lazy { arguments?.getString(CITY_NAME_KEY) }
    private val address by lazy { arguments?.getString(ADDRESS_KEY) }
    private val cityCode by lazy { arguments?.getString(CITYID_KEY) }

    /**
     * Built once from the argument values and reused for every presenter request, including
     * pull-to-refresh.
     */
    private val cityBean by lazy {
        CityBean().apply {
            latitude = this@WeatherFragmentNew.latitude
            longitude = this@WeatherFragmentNew.longitude
            cityName = this@WeatherFragmentNew.cityName
            address = this@WeatherFragmentNew.address
            cityCode = this@WeatherFragmentNew.cityCode
        }
    }
    override fun getLayoutId(): Int = R.layout.fragment_weather_new
    
    override fun createPresenter(): WeatherPresenter = WeatherPresenter()


    override fun initView() {
        super.initView()
        // On a recreated view preSky is cleared, so the next realtime update counts as a sky
        // change and posts the background event again.
        if(!isFrist){
            preSky = null
        }

        // Loading and requests need coordinates and a city code; without all three only the click
        // handler, language hiding and ad are set up.
        if(latitude != null && longitude != null && cityCode != null){
            // 先读取 sp 数据
            val temp = SPUtil.getInstance().getString(cityCode)
            // No cached JSON for this city code, so the screen stays empty until the request
            // returns, with the loading indicator shown meanwhile.
            if(temp == null){
                // 没有数据,直接从网络获取
                mPresenter?.request(cityBean)
                showLoading()
            } else{
                // The cache holds the realtime, hourly and daily parts together under the city
                // code.
                cityWeather = GsonUtils.parseObject(temp,CityWeather::class.java)
                val realTimeBean = cityWeather?.realTimeBean
                val hourlyBean = cityWeather?.hourly
                val dailyBean = cityWeather?.daily
                // The cache is shown only when all three parts are present; if any is null the
                // screen stays blank, though a first-time request still follows.
                if(realTimeBean != null && hourlyBean != null && dailyBean != null){
                    onRealTimeWeather(realTimeBean)
                    onPredictionDailyWeather(dailyBean)
                    onPredictionHourlyWeather(hourlyBean)
                }
                // Cached data is shown at once and refreshed from the network only on the first
                // pass; later view recreations rely on the cache unless the user pulls to refresh.
                if(isFrist) {
                    mPresenter?.request(cityBean)
                    isFrist = false
                }
            }
        }

        initClick()
        // For any language other than zh_CN these six labels are hidden.
        if(Language.zh_CN != HomeActivity_w.language){
            gone(
                requireView().findViewById<TextView>(R.id.text14),
                requireView().findViewById<TextView>(R.id.text15),
                requireView().findViewById<TextView>(R.id.text12),
                requireView().findViewById<TextView>(R.id.text13),
                requireView().findViewById<TextView>(R.id.text2),
                requireView().findViewById<TextView>(R.id.text4)
            )
        }

        showAd()
    }

    /**
     * Shows the "weather_page" ad in the two frame containers; it returns without an ad when the
     * context is missing or is not an Activity.
     */
    private fun showAd() {
        val activity = context ?: return
        if (activity !is Activity) return
        AdController.Builder(activity,"weather_page")
            .setContainer(requireView().findViewById<FrameLayout>(R.id.frameAd))
            .setBannerContainer(requireView().findViewById<FrameLayout>(R.id.bannerFrameLayout))
            .create()
            .show()
    }




    /**
     * Pull-to-refresh repeats the same request as initView; the spinner is stopped later by
     * onComplete or onFailure.
     */
    private fun initClick(){
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            mPresenter?.request(cityBean)
        }
    }

    /**
     * Fills the current-conditions block; when result is null nothing changes, and a missing
     * temperature is shown as 0.0 converted by wenDuToCelsius.
     */
    fun onRealTimeWeather(realTime: WeatherRealTimeBean) {
        val result = realTime.result ?: return
        with(realTime) {
            val temperatureStr = wenDuToCelsius(result.temperature ?: 0.0, false)
            requireView().findViewById<TextView>(R.id.temperature).text = temperatureStr
            requireView().findViewById<TextView>(R.id.weatherPhenomena).text = codeToWeatherString(result.skycon)
            // Both the background event and the colour switch run only when the sky code differs
            // from the previous call, including the first call, when preSky is null.
            if(preSky != result.skycon){
                // Other subscribers receive this city code and new sky code as a changeBackground
                // message.
                EventBus.getDefault().post(EventBusMsg().apply {
                    bundle.putString("city_code",cityCode)
                    bundle.putString("city_sky",result.skycon)
                    type = MsgType.changeBackground
                })
                val setTextColors = listOf(
                        requireView().findViewById<TextView>(R.id.text11),
                        requireView().findViewById<TextView>(R.id.text12),
                        requireView().findViewById<TextView>(R.id.text13),
                        requireView().findViewById<TextView>(R.id.text14),
                        requireView().findViewById<TextView>(R.id.text15),
                    requireView().findViewById<TextView>(R.id.temperature),
                    requireView().findViewById<TextView>(R.id.weatherPhenomena),
                    requireView().findViewById<TextView>(R.id.temperatureRange),
                    requireView().findViewById<TextView>(R.id.humidity),
                    requireView().findViewById<TextView>(R.id.windPowerDirection),
                    requireView().findViewById<TextView>(R.id.windPowerDirection),
                    requireView().findViewById<TextView>(R.id.ultravioletIndex),
                    requireView().findViewById<TextView>(R.id.airQuality),
                    requireView().findViewById<TextView>(R.id.pressure),
                    requireView().findViewById<TextView>(R.id.comfortDirection)
                )
                // Only PARTLY_CLOUDY_DAY gets the #00367B text and divider colour; leaving it
                // restores white. Example: CLEAR_DAY to PARTLY_CLOUDY_DAY switches to #00367B,
                // then PARTLY_CLOUDY_DAY to RAIN switches back to white, and RAIN to CLEAR_DAY
                // changes no colour.
                if(result.skycon == "PARTLY_CLOUDY_DAY"){
                    setTextColors.forEach { it.setTextColor(Color.parseColor("#00367B")) }
                    requireView().findViewById<View>(R.id.line).setBackgroundColor(Color.parseColor("#00367B"))
                }
                else if(preSky == "PARTLY_CLOUDY_DAY"){
                    setTextColors.forEach { it.setTextColor(Color.parseColor("#ffffff")) }
                    requireView().findViewById<View>(R.id.line).setBackgroundColor(Color.parseColor("#ffffff"))
                }
            }
            // Updated on every call, whether or not the sky changed, so the next comparison uses
            // the latest value.
            preSky = result.skycon
            requireView().findViewById<TextView>(R.id.humidity).text = humidityText(result.humidity )
            requireView().findViewById<TextView>(R.id.pressure).text = pressureText(result.pres )
            // A missing wind speed is treated as 0.0 before fengDegree grades it; the direction is
            // passed on even when null.
            requireView().findViewById<TextView>(R.id.windPowerDirection).text = resources.getString(R.string.windDirection)
                    .format(fengDegree(result.wind?.speed ?: 0.0), fengXiang(result.wind?.direction))

            requireView().findViewById<TextView>(R.id.airQuality).text = resources.getString(R.string.airQuality)
                .format(aqiToDegree(result.aqi))

            // A missing ultraviolet or comfort description leaves an empty string in the formatted
            // text.
            requireView().findViewById<TextView>(R.id.ultravioletIndex).text = resources.getString(R.string.ultravioletIntensity)
                    .format(result.ultraviolet?.desc ?: "")
            requireView().findViewById<TextView>(R.id.comfortDirection).text = resources.getString(R.string.comfort)
                    .format(result.comfort?.desc ?: "")
        }

    }

    /**
     * Turns the daily forecast into one DailyBean per date, then writes today's and tomorrow's
     * summaries plus up to five forecast columns; a null result or daily leaves the views
     * unchanged.
     */
    fun onPredictionDailyWeather(dailyPrediction: WeatherDailyBean) {
        val daily = dailyPrediction.result?.daily ?: return
        // These lists are lazy, so the view lookups run only when an index falls inside the five
        // columns, and then only once per call.
        val weekDes by lazy { listOf<TextView>(
            requireView().findViewById(R.id.todayText),
            requireView().findViewById(R.id.tomorrowText),
            requireView().findViewById(R.id.week1Text),
            requireView().findViewById(R.id.week2Text),
            requireView().findViewById(R.id.week3Text),
        ) }
        val date by lazy { listOf<TextView>(
            requireView().findViewById(R.id.todayDate),
            requireView().findViewById(R.id.tomorrowDate),
            requireView().findViewById(R.id.week1Date),
            requireView().findViewById(R.id.week2Date),
            requireView().findViewById(R.id.week3Date),
        ) }
        val skyIcon by lazy { listOf<ImageView>(
            requireView().findViewById(R.id.todayIcon),
            requireView().findViewById(R.id.tomorrowIcon),
            requireView().findViewById(R.id.week1Icon),
            requireView().findViewById(R.id.week2Icon),
            requireView().findViewById(R.id.week3Icon),
        ) }
        val temperatureMax by lazy { listOf<TextView>(
            requireView().findViewById(R.id.todayMaxTemp),
            requireView().findViewById(R.id.tomorrowMaxTemp),
            requireView().findViewById(R.id.week1MaxTemp),
            requireView().findViewById(R.id.week2MaxTemp),
            requireView().findViewById(R.id.week3MaxTemp),
        ) }
        val temperatureMin by lazy { listOf<TextView>(
            requireView().findViewById(R.id.todayMinTemp),
            requireView().findViewById(R.id.tomorrowMinTemp),
            requireView().findViewById(R.id.week1MinTemp),
            requireView().findViewById(R.id.week2MinTemp),
            requireView().findViewById(R.id.week3MinTemp),
        ) }
        val airQualitys by lazy { listOf<TextView>(
            requireView().findViewById(R.id.todayAirQuality),
            requireView().findViewById(R.id.tomorrowAirQuality),
            requireView().findViewById(R.id.week1AirQuality),
            requireView().findViewById(R.id.week2AirQuality),
            requireView().findViewById(R.id.week3AirQuality),
        ) }
        val windGrade by lazy { listOf<TextView>(
            requireView().findViewById(R.id.todayWindGrade),
            requireView().findViewById(R.id.tomorrowWindGrade),
            requireView().findViewById(R.id.week1WindGrade),
            requireView().findViewById(R.id.week2WindGrade),
            requireView().findViewById(R.id.week3WindGrade),
        ) }
        val pressures by lazy { listOf<TextView>(
            requireView().findViewById(R.id.todayPressure),
            requireView().findViewById(R.id.tomorrowPressure),
            requireView().findViewById(R.id.week1Pressure),
            requireView().findViewById(R.id.week2Pressure),
            requireView().findViewById(R.id.week3Pressure),
        ) }
        val sky by lazy { listOf<TextView>(
            requireView().findViewById(R.id.todaySky),
            requireView().findViewById(R.id.tomorrowSky),
            requireView().findViewById(R.id.week1Sky),
            requireView().findViewById(R.id.week2Sky),
            requireView().findViewById(R.id.week3Sky),
        ) }
        // Filled by initDailyData in the order dates are first seen, with skycon dates coming
        // first.
        val dailyList = ArrayList<DailyBean>()
        daily.initDailyData(dailyList)
        dailyList.withIndex().forEach {e ->
            with(e.value){
                // Today's row also fills the header range and the index texts; a missing date
                // becomes an empty string, which is passed to isToday and isTomorrow.
                if(DailyBean.isToday(e.value.date ?: "")) {
                    requireView().findViewById<TextView>(R.id.temperatureRange).text = "$minTemperatureDes/$maxTemperatureDes℃"
                    requireView().findViewById<TextView>(R.id.today).text = "$skyconDes ${minTemperatureDes}-${maxTemperatureDes}°"
                    requireView().findViewById<TextView>(R.id.ultravioletState).text = ultravioletDesc
                    requireView().findViewById<TextView>(R.id.comfortState).text = comfortDesc
                    requireView().findViewById<TextView>(R.id.carWashState).text = carWashingDesc
                    requireView().findViewById<TextView>(R.id.coldState).text = coldRiskDesc
                }else if(DailyBean.isTomorrow(e.value.date ?: "")){
                    requireView().findViewById<TextView>(R.id.tomorrow).text = "${skyconDes} ${minTemperatureDes}-${maxTemperatureDes}°"
                }
                // Columns follow list position, not the date, so index 0 is the first merged date
                // even if it is not today; entries from index 5 onward are not shown.
                if(e.index in weekDes.indices){
                    weekDes[e.index].text = e.value.weekDes
                    date[e.index].text = dateDes
                    skyIcon[e.index].setImageResource(skyconIcon)
                    temperatureMax[e.index].text = maxTemperatureDes
                    temperatureMin[e.index].text = minTemperatureDes
                    airQualitys[e.index].text = aqiAvgDes
                    windGrade[e.index].text = speedAvgDes
                    pressures[e.index].text = presAvgDes
                    sky[e.index].text = skyconDes
                }
            }
        }

    }



    /**
     * Merges the separate per-metric series into one DailyBean per date. Each series looks up an
     * existing bean by exact date string with a linear search, or appends a new one. The first
     * five series match on date, the rest on datetime, so the strings must be equal to land on the
     * same bean. A repeated date within one series overwrites the earlier value.
     */
    private fun PredictionDaily.initDailyData(dailyList: ArrayList<DailyBean>){
        // 天气现象
        skycon?.forEach {
            val date = it.date
            // Example: skycon dates A and B give two beans; a temperature entry for C then appends
            // a third bean with only temperatures set.
            var dailyBean = dailyList.find { bean -> bean.date == date }
            if(dailyBean == null){
                dailyBean = DailyBean()
                dailyList.add(dailyBean)
            }
            dailyBean.date = date
            dailyBean.skycon = it.value
        }
        // 气温
        temperature?.forEach {
            val date = it.date
            var dailyBean = dailyList.find { bean -> bean.date == date }
            if(dailyBean == null){
                dailyBean = DailyBean()
                dailyList.add(dailyBean)
            }
            dailyBean.date = date
            dailyBean.maxTemperature = it.max
            dailyBean.minTemperature = it.min
        }
        // 空气质量
        aqi?.forEach {
            val date = it.date
            var dailyBean = dailyList.find { bean -> bean.date == date }
            if(dailyBean == null){
                dailyBean = DailyBean()
                dailyList.add(dailyBean)
            }
            dailyBean.date = date
            dailyBean.aqiAvg = it.avg
        }
        // 风
        wind?.forEach {
            val date = it.date
            var dailyBean = dailyList.find { bean -> bean.date == date }
            if(dailyBean == null){
                dailyBean = DailyBean()
                dailyList.add(dailyBean)
            }
            dailyBean.date = date
            dailyBean.speedAvg = it.avg?.speed
            dailyBean.directionAvg = it.avg?.direction
        }
        // 气压
        pres?.forEach {
            val date = it.date
            var dailyBean = dailyList.find { bean -> bean.date == date }
            if(dailyBean == null){
                dailyBean = DailyBean()
                dailyList.add(dailyBean)
            }
            dailyBean.date = date
            dailyBean.presAvg = it.avg
        }
        // 紫外线
        ultraviolet?.forEach {
            val date = it.datetime
            var dailyBean = dailyList.find { bean -> bean.date == date }
            if(dailyBean == null){
                dailyBean = DailyBean()
                dailyList.add(dailyBean)
            }
            dailyBean.date = date
            dailyBean.ultravioletDesc = it.desc
        }
        // 舒适度
        comfort?.forEach {
            val date = it.datetime
            var dailyBean = dailyList.find { bean -> bean.date == date }
            if(dailyBean == null){
                dailyBean = DailyBean()
                dailyList.add(dailyBean)
            }
            dailyBean.date = date
            dailyBean.comfortDesc = it.desc
        }
        // 洗车指数
        carWashing?.forEach {
            val date = it.datetime
            var dailyBean = dailyList.find { bean -> bean.date == date }
            if(dailyBean == null){
                dailyBean = DailyBean()
                dailyList.add(dailyBean)
            }
            dailyBean.date = date
            dailyBean.carWashingDesc = it.desc
        }
        // 感冒风险
        coldRisk?.forEach {
            val date = it.datetime
            var dailyBean = dailyList.find { bean -> bean.date == date }
            if(dailyBean == null){
                dailyBean = DailyBean()
                dailyList.add(dailyBean)
            }
            dailyBean.date = date
            dailyBean.coldRiskDesc = it.desc
        }
        // 穿衣指数
        dressing?.forEach {
            val date = it.datetime
            var dailyBean = dailyList.find { bean -> bean.date == date }
            if(dailyBean == null){
                dailyBean = DailyBean()
                dailyList.add(dailyBean)
            }
            dailyBean.date = date
            dailyBean.dressingDes = it.desc
        }
    }

    /**
     * Merges the hourly series by datetime the same way as the daily merge, then passes at most 24
     * hours to the HourPrediction view; it does nothing once the fragment is detached or when
     * result or hourly is null.
     */
    fun onPredictionHourlyWeather(hourlyPrediction: WeatherHourlyBean) {
        if (!isAdded) return
        val hourly = hourlyPrediction.result?.hourly ?: return
        val hourList = ArrayList<HourlyBean>()

        // 温度
        hourly.temperature?.forEach { it ->
            val date = it.datetime
            var hourlyBean = hourList.find { bean -> bean.dateTime == date }
            if(hourlyBean == null){
                hourlyBean = HourlyBean()
                hourList.add(hourlyBean)
            }
            hourlyBean.dateTime = date
            hourlyBean.temperature = it.value
        }
        // 空气质量
        hourly.aqi?.forEach { it ->
            val date = it.datetime
            var hourlyBean = hourList.find { bean -> bean.dateTime == date }
            if(hourlyBean == null){
                hourlyBean = HourlyBean()
                hourList.add(hourlyBean)
            }
            hourlyBean.dateTime = date
            // The aqi value is stored after toInt.
            hourlyBean.aqi = it.value.toInt()
        }
        // 风力
        hourly.wind?.forEach { it ->
            val date = it.datetime
            var hourlyBean = hourList.find { bean -> bean.dateTime == date }
            if(hourlyBean == null){
                hourlyBean = HourlyBean()
                hourList.add(hourlyBean)
            }
            hourlyBean.dateTime = date
            hourlyBean.speed = it.speed
        }
        // 天气现象
        hourly.skycon?.forEach { it ->
            val date = it.datetime
            var hourlyBean = hourList.find { bean -> bean.dateTime == date }
            if(hourlyBean == null){
                hourlyBean = HourlyBean()
                hourList.add(hourlyBean)
            }
            hourlyBean.dateTime = date
            hourlyBean.sky = it.value
        }
        // Trims from the end, keeping the first 24 entries in insertion order; for example, 48
        // merged hours lose indices 47 down to 24.
        while (hourList.size > 24){
            hourList.removeAt(hourList.size - 1)
        }
        // 传递数据
        requireView().findViewById<HourPrediction>(R.id.hourPrediction)?.apply {
            // Old hours are cleared first so entries from an earlier response do not stay next to
            // the new ones.
            cleanHourlyData()
            addAllHourlyData(hourList)
        }
    }

    /**
     * Ends both the loading dialog from initView and any pull-to-refresh in progress.
     */
    fun onComplete() {
        dismissLoading()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
    }

    /**
     * Stops loading and refresh exactly like onComplete, then shows a toast only if none has been
     * shown yet.
     */
    fun onFailure(msg: String?, e: Exception?) {
        dismissLoading()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        //失败太多，就不提醒了
        if(isFail)
            return
        // isFail lives in the companion object, so one failure toast silences the toast in every
        // instance of this fragment until something sets the flag back to false.
        isFail = true
        // The message is the netFailed string with msg appended directly.
        val netFailed = resources.getString(R.string.netFailed)
        toast(netFailed + msg)
    }

    /**
     * The keys are shared by newInstance, which writes them, and the lazy properties, which read
     * them back.
     */
    companion object{
        const val LATITUDE_KEY = "latitude"
        const val LONGITUDE_KEY = "longitude"
        const val CITY_NAME_KEY = "city_name" // 城市
        const val ADDRESS_KEY = "address" // 地址
        const val CITYID_KEY = "city_id"
        // 标志是否已经提示过网络失败
        var isFail = false

        /**
         * Copies the five location fields of city into the argument bundle; null fields are stored
         * as null and then turn up as null in the lazy properties.
         */
        fun newInstance(
            city : CityBean
        ): WeatherFragmentNew {
            val fragment = WeatherFragmentNew()
            val bundle = Bundle()
            bundle.putString(LATITUDE_KEY,city.latitude)
            bundle.putString(LONGITUDE_KEY,city.longitude)
            bundle.putString(CITY_NAME_KEY,city.cityName)
            bundle.putString(ADDRESS_KEY,city.address)
            bundle.putString(CITYID_KEY,city.cityCode)
            fragment.arguments = bundle
            return fragment
        }
    }
}
