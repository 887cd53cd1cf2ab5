/*
 * Fetches real-time, daily and hourly weather for one city by its coordinates and hands each
 * result to a WeatherFragmentNew view through the main handler. request() records the city and
 * empties the three slots of one shared CityWeather. Each network callback then checks that its
 * coordinates still match the current city, parses the response, posts it to the view and fills
 * its slot. A callback that finds the other two slots already filled posts onComplete and stores
 * the whole CityWeather as JSON under the city code. The daily callback also saves sunrise and
 * sunset times under date-stamped keys.
 */
package com.elmemex.weather.presenter

import com.elmemex.base.BaseApplication
import com.elmemex.base.baseclass.BasePresenter
import com.elmemex.base.net.BaseOkhttp
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.weather.bean.CityBean
import com.elmemex.weather.bean.CityWeather
import com.elmemex.weather.bean.WeatherDailyBean
import com.elmemex.weather.bean.WeatherHourlyBean
import com.elmemex.weather.bean.WeatherRealTimeBean
import com.elmemex.weather.net.WeatherOkHttp
import com.elmemex.weather.ui.activity.HomeActivity_w
import com.elmemex.weather.ui.fragment.WeatherFragmentNew
import java.text.SimpleDateFormat

/**
 * Every view call goes through mMvpView?.get(), so a posted call does nothing when the reference
 * or its target is null.
 */
class WeatherPresenter : BasePresenter<WeatherFragmentNew>() {


    /**
     * The same instance is reused for every request; request() empties its slots instead of
     * replacing it, so each cache write serializes this object.
     */
    private val cityWeather: CityWeather by lazy { CityWeather() }
    /**
     * This is the city of the latest request; callbacks compare its coordinates with their own,
     * and its cityCode is the cache key.
     */
    private var cityBean: CityBean? = null

    /**
     * Clearing the three results first makes the checks in the callbacks pass only once all three
     * responses of this request have arrived; responses for an earlier city are dropped. Whichever
     * arrives last posts onComplete and writes the cache. Without coordinates and a city code
     * nothing is requested and the view gets no callback.
     */
    fun request(cityBean: CityBean) {
        this.cityBean = cityBean
        cityWeather.realTimeBean = null
        cityWeather.daily = null
        cityWeather.hourly = null
        if (cityBean.latitude != null && cityBean.longitude != null && cityBean.cityCode != null) {

            getRealTimeBean(cityBean.latitude!!, cityBean.longitude!!)

            getPredictionDailyBean(cityBean.latitude!!, cityBean.longitude!!)

            getPredictionHourlyBean(cityBean.latitude!!, cityBean.longitude!!)

        }
    }


    private fun getRealTimeBean(
        latitude: String,
        longitude: String
    ) {
        // Each of the three calls passes the name of HomeActivity_w.language as its last argument.
        WeatherOkHttp.getRealTimeWeather(
            latitude,
            longitude,
            object : BaseOkhttp.RequestCallback {
                override fun onSuccess(response: String) {
                    // A late response for a city that is no longer requested is dropped.
                    if (cityBean?.latitude != latitude || cityBean?.longitude != longitude) return
                    val bean =
                        GsonUtils.parseObject(response, WeatherRealTimeBean::class.java)
                    // The view gets this section before its slot is filled, so section updates can
                    // reach the view ahead of onComplete.
                    BaseApplication.handler.post { mMvpView?.get()?.onRealTimeWeather(bean) }
                    cityWeather.realTimeBean = bean
                    // For example, if daily and hourly arrived earlier, this response fills the
                    // last slot, so it fires onComplete and writes the cache; if hourly is still
                    // missing, only realTimeBean is set.
                    if (cityWeather.daily != null && cityWeather.hourly != null) {
                        BaseApplication.handler.post { mMvpView?.get()?.onComplete() }
                        SPUtil.getInstance()
                            .putString(
                                cityBean!!.cityCode,
                                GsonUtils.parseToJsonString(cityWeather)
                            )
                    }
                }

                // Failures are forwarded without the stale-city check, and the slot stays null, so
                // this request does not reach onComplete.
                override fun onFailure(
                    msg: String,
                    e: Exception
                ) {
                    BaseApplication.handler.post {
                        mMvpView?.get()?.onFailure(msg, e)
                    }
                }
            },
            HomeActivity_w.language.name
        )
    }


    private fun getPredictionDailyBean(
        latitude: String,
        longitude: String
    ) {
        WeatherOkHttp.getPredictionDailyWeather(
            latitude,
            longitude,
            object : BaseOkhttp.RequestCallback {
                override fun onSuccess(response: String) {
                    // A late response for a city that is no longer requested is dropped.
                    if (cityBean?.latitude != latitude || cityBean?.longitude != longitude) return
                    // A null parse returns before anything is posted or stored, which leaves daily
                    // empty, so this request never completes.
                    val bean =
                        GsonUtils.parseObject(response, WeatherDailyBean::class.java) ?: return
                    // Only the first astro entry is read; sunrise and sunset are saved separately,
                    // each only when its time is present.
                    bean.result?.daily?.astro?.first()?.let {
                        it.sunrise?.time?.let { it1 ->
                            SPUtil.getInstance().putString(SUNRISE_KEY, it1)
                        }
                        it.sunset?.time?.let { it1 ->
                            SPUtil.getInstance().putString(SUNSET_KEY, it1)
                        }
                    }
                    BaseApplication.handler.post {
                        mMvpView?.get()?.onPredictionDailyWeather(bean)
                    }
                    // The slot is set only after the sunrise and sunset writes and the post to the
                    // view.
                    cityWeather.daily = bean
                    if (cityWeather.realTimeBean != null && cityWeather.hourly != null) {
                        BaseApplication.handler.post { mMvpView?.get()?.onComplete() }
                        SPUtil.getInstance()
                            .putString(
                                cityBean!!.cityCode,
                                GsonUtils.parseToJsonString(cityWeather)
                            )
                    }
                }

                override fun onFailure(
                    msg: String,
                    e: Exception
                ) {
                    BaseApplication.handler.post {
                        mMvpView?.get()?.onFailure(msg, e)
                    }
                }
            },
            HomeActivity_w.language.name
        )
    }

    private fun getPredictionHourlyBean(
        latitude: String,
        longitude: String
    ) {
        WeatherOkHttp.getPredictionHourlyWeather(
            latitude,
            longitude,
            object : BaseOkhttp.RequestCallback {
                override fun onSuccess(response: String) {
                    // A late response for a city that is no longer requested is dropped.
                    if (cityBean?.latitude != latitude || cityBean?.longitude != longitude) return
                    // Unlike the daily parse, a null result here is still posted to the view and
                    // stored in the slot.
                    val bean =
                        GsonUtils.parseObject(response, WeatherHourlyBean::class.java)
                    BaseApplication.handler.post {
                        mMvpView?.get()?.onPredictionHourlyWeather(bean)
                    }
                    cityWeather.hourly = bean
                    // The checks in the three callbacks are symmetric, so completion does not
                    // depend on which response arrives last.
                    if (cityWeather.daily != null && cityWeather.realTimeBean != null) {
                        BaseApplication.handler.post { mMvpView?.get()?.onComplete() }
                        SPUtil.getInstance()
                            .putString(
                                cityBean!!.cityCode,
                                GsonUtils.parseToJsonString(cityWeather)
                            )
                    }
                }

                // Hourly failures are handled like the other two sections: the message and
                // exception are posted to the view.
                override fun onFailure(
                    msg: String,
                    e: Exception
                ) {
                    BaseApplication.handler.post {
                        mMvpView?.get()?.onFailure(msg, e)
                    }
                }
            },
            HomeActivity_w.language.name
        )
    }

    companion object {
        /**
         * lazy builds each key once, on first access, from the current date; a key built on one
         * day is still used after midnight until the process restarts.
         */
        val SUNRISE_KEY by lazy {
            "sunrise_key" + SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis())
        }
        val SUNSET_KEY by lazy {
            "sunset_key" + SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis())
        }
    }
}
