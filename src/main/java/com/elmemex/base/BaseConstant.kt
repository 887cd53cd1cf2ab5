/*
 * Holds process-wide values and analytics event keys. Values built from the Application are lazy,
 * so each is computed on its first read and then cached; BaseApplication.application must be set
 * before any of them is touched. isAgreement instead re-reads preferences on every access, so it
 * reflects consent saved after startup. click sends any key to MobclickAgent.
 */
package com.elmemex.base

import android.app.Application
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.elmemex.base.util.PackageUtils
import com.elmemex.base.util.SPUtil
import com.umeng.analytics.MobclickAgent

object BaseConstant {
    val context: Application by lazy { BaseApplication.application }

    val packageName: String by lazy { context.packageName }

    val channel: String by lazy { PackageUtils.getAppMetaData(context, "CHANNEL") }

    /**
     * Nullable because versionName can be null; it is read once, on first access.
     */
    val versionName: String? by lazy { context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES).versionName }

    var isFromStart: Boolean = false
    var isForeground: Boolean = false

    /**
     * Bound to the main looper, so work posted from any thread runs on the UI thread.
     */
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Uses the same key that AgreementDialog writes, so this becomes true once the user accepts
     * there.
     */
    val isAgreement: Boolean get() = SPUtil.getInstance().getBoolean(AgreementActivity.key)

    /**
     * Plain mutable flag that defaults to true; nothing in this object reads it.
     */
    var adSwitch = true

    const val apkClick_UM = "setting_apk_click"
    const val videoClick_UM = "setting_see_video_click"
    const val miniProgressClick_UM = "setting_mini_progress_click"

    /**
     * Sends key as the event id with the application context, so it can be called without an
     * Activity.
     */
    fun click(key: String) {
        MobclickAgent.onEvent(context, key)
    }

    //0-- 首页
    const val c10000_altitude_tabbar = "10000_altitude_tabbar" // 高度指南针tabbar点击 altitude_activity
    const val c10001_compass_tabbar = "10001_compass_tabbar" // 指南针tabbar点击 altitude_activity
    const val c10002_tool_tabbar = "10002_tool_tabbar" // 工具列表点击 tool_activity

    const val c10003_ruler = "10003_ruler" // 尺子 multi_activity

    const val c10004_compass = "10004_compass" // 指南针 compass_activity

    const val c10005_decibel_meter = "10005_decibel_meter" // 分贝仪 decibel_meter_activity

    const val c10006_range_finder = "10006_range_finder" // 测距仪 multi_activity

    const val c10007_protractor = "10007_protractor" // 量角器 multi_activity

    const val c10008_level = "10008_level" // 水平仪 multi_activity

    const val c10009_Illustration_proofreading = "10009_Illustration_proofreading" // 打开对比校对页面 multi_activity

    const val c10010_flashlight = "10010_flashlight" // 手电筒

    const val c10011_mirror = "10011_mirror" // 镜子

    const val c10012_magnifier = "10012_magnifier" // 放大镜

    const val c10013_weather_forecast = "10013_weather_forecast" // 天气预报

    /**
     * Splash keys come in pairs, one ending in _TT and one in _GDT, except the timeout key, which
     * exists only for _TT.
     */
    const val SPLASH_REQUEST_TT = "spreadRequest_toutiao" // 穿山甲开屏广告请求接口回调
    const val SPLASH_REQUEST_GDT = "spreadRequest_gdt" // 广点通开屏广告请求接口回调
    const val SPLASH_SHOW_TT = "spreadShow_toutiao" // 穿山甲开屏广告展示回调
    const val SPLASH_SHOW_GDT = "spreadShow_gdt" // 广点通开屏广告展示回调
    const val SPLASH_ERROR_TT = "spreadRequestError_toutiao" // 穿山甲开屏广告请求失败回调
    const val SPLASH_ERROR_GDT = "spreadRequestError_gdt" // 广点通开屏广告请求失败回调
    const val SPLASH_REQUEST_SUCCESS_TT = "spreadRequestSuccess_toutiao" // 穿山甲开屏广告请求成功回调
    const val SPLASH_REQUEST_SUCCESS_GDT = "spreadRequestSuccess_gdt" // 广点通开屏广告请求成功回调
    const val SPLASH_TIME_OUT_TT = "spreadTimeOut_toutiao" // 穿山甲开屏请求超时回调

    /**
     * Native keys follow the same pairing, except the render-failure key, which exists only for
     * _GDT.
     */
    const val NATIVE_REQUEST_TT = "nativeRequest_toutiao" // 穿山甲原生广告请求接口回调
    const val NATIVE_REQUEST_SUCCESS_TT = "nativeRequestSuccess_toutiao" // 穿山甲原生广告请求成功回调
    const val NATIVE_REQUEST_GDT = "nativeRequest_gdt" // 广点通原生广告请求接口回调
    const val NATIVE_REQUEST_SUCCESS_GDT = "nativeRequestSuccess_gdt" // 广点通原生广告请求成功回调
    const val NATIVE_FAIL_GDT = "nativeonRenderFail_gdt" // 广点通原生广告渲染失败回调
    const val NATIVE_SHOW_TT = "nativeShow_toutiao" // 穿山甲原生广告展示回调
    const val NATIVE_SHOW_GDT = "nativeShow_gdt" // 广点通原生广告展示回调
    const val NATIVE_ERROR_TT = "nativeRequestError_toutiao" // 穿山甲原生广告请求失败回调
    const val NATIVE_ERROR_GDT = "nativeRequestError_gdt" // 广点通原生广告请求失败回调

}
