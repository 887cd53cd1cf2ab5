/*
 * Builds a grid of tool shortcuts, where each tile logs a click event through BaseConstant.click
 * and then opens the matching tool screen, toggles the flashlight, or opens the weather screen.
 * Tiles for camera or microphone tools go through askPermission, which runs the launch lambda at
 * once if the permissions are already granted and otherwise explains the request in a dialog
 * before asking. initView wires every listener once the view exists. onResume shows an ad in the
 * frameLayout container on the first resume only. onDestroy turns off the flashlight that the
 * tiles may have turned on.
 */
package com.sr.cejuyiczclds.fragment

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.elmemex.ad.manager.AdController
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.base.baseclass.ForegroundObserver
import com.elmemex.weather.ui.activity.HomeActivity_w
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.activity.CompassActivity
import com.sr.cejuyiczclds.activity.CycleRulerActivity
import com.sr.cejuyiczclds.activity.DistanceActivity
import com.sr.cejuyiczclds.activity.HandleActivity
import com.sr.cejuyiczclds.activity.HorizontalActivity
import com.sr.cejuyiczclds.activity.MagnifierActivity
import com.sr.cejuyiczclds.activity.MirrorActivity
import com.sr.cejuyiczclds.activity.RulerActivity2
import com.sr.cejuyiczclds.activity.SoundActivity
import com.sr.cejuyiczclds.flashlight_controller.FlashLightManager

/**
 * The layout from getLayoutId must contain every id looked up in initClick, because
 * requireView().findViewById is used without null checks.
 */
class ToolsFragment : BaseFragment(){
    /**
     * Starts true and is set false at the end of the first onResume, so later resumes from
     * returning tool screens do not create another ad.
     */
    private var isFirst = true
    override fun getLayoutId(): Int {
        return R.layout.fragment_home_cjy
    }

    override fun initView() {
        initClick()
    }

    override fun onResume() {
        super.onResume()
        // isFirst is cleared even when activity is null here, so if the first resume happens
        // without an activity, no ad is shown on any later resume.
        if (isFirst && activity != null) {
            AdController.Builder(requireActivity(), "tool_page")
                .setContainer(requireView().findViewById<FrameLayout>(R.id.frameLayout)).create().show()
        }
        isFirst = false
    }

    /**
     * Runs from initView, so requireView() is expected to return the inflated layout by then; each
     * listener reads requireContext() only when clicked.
     */
    private fun initClick() {
        // Each listener logs its own BaseConstant event before doing anything else, so the click
        // is counted even if permission is later refused.
        requireView().findViewById<LinearLayout>(R.id.ruler).setOnClickListener {
            BaseConstant.click(BaseConstant.c10003_ruler)
            startActivity(Intent(requireContext(), RulerActivity2::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.compass).setOnClickListener {
            BaseConstant.click(BaseConstant.c10004_compass)
            startActivity(Intent(requireContext(), CompassActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.decibelMeter).setOnClickListener {
            BaseConstant.click(BaseConstant.c10005_decibel_meter)
            // The lambda passed here runs only once RECORD_AUDIO is granted, either already or
            // after the request; no error callback is passed, so a refusal leaves the user on this
            // screen.
            askPermission(listOf(Permission.RECORD_AUDIO),
                "\u5206\u8d1d\u4eea\u529f\u80fd\u9700\u8981\u83b7\u53d6\u5468\u56f4\u73af\u5883\uff0c\u9700\u8981\u4f7f\u7528\u5f55\u97f3\u673a\u6743\u9650\uff0c\u662f\u5426\u5141\u8bb8\u5e94\u7528\u7533\u8bf7\u5f55\u97f3\u673a\u6743\u9650\uff1f",
                {
                    startActivity(
                        Intent(
                            requireContext(),
                            SoundActivity::class.java
                        )
                    )
                })
        }
        requireView().findViewById<RelativeLayout>(R.id.measuring).setOnClickListener {
            BaseConstant.click(BaseConstant.c10006_range_finder)
            askPermission(listOf(Permission.CAMERA),
                "\u6d4b\u91cf\u8ddd\u79bb\u529f\u80fd\u9700\u8981\u83b7\u53d6\u5468\u56f4\u73af\u5883\uff0c\u9700\u8981\u4f7f\u7528\u76f8\u673a\u6743\u9650\uff0c\u662f\u5426\u5141\u8bb8\u5e94\u7528\u7533\u8bf7\u76f8\u673a\u6743\u9650\uff1f",
                {
                    startActivity(
                        Intent(
                            requireContext(),
                            DistanceActivity::class.java
                        )
                    )
                })
        }
        requireView().findViewById<RelativeLayout>(R.id.protractor).setOnClickListener {
            BaseConstant.click(BaseConstant.c10007_protractor)
            askPermission(listOf(Permission.CAMERA),
                "\u91cf\u89d2\u5668\u529f\u80fd\u9700\u8981\u83b7\u53d6\u5468\u56f4\u73af\u5883\uff0c\u9700\u8981\u4f7f\u7528\u76f8\u673a\u6743\u9650\uff0c\u662f\u5426\u5141\u8bb8\u5e94\u7528\u7533\u8bf7\u76f8\u673a\u6743\u9650\uff1f",
                {
                    startActivity(
                        Intent(
                            requireContext(),
                            CycleRulerActivity::class.java
                        )
                    )
                })
        }
        // The level tool opens directly, without a permission check, unlike the camera-based tiles
        // around it.
        requireView().findViewById<RelativeLayout>(R.id.gradienter).setOnClickListener {
            BaseConstant.click(BaseConstant.c10008_level)
            startActivity(Intent(requireContext(), HorizontalActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.illustration).setOnClickListener {
            BaseConstant.click(BaseConstant.c10009_Illustration_proofreading)
            askPermission(listOf(Permission.CAMERA),
                "\u6302\u753b\u6821\u7684\u529f\u80fd\u9700\u8981\u83b7\u53d6\u5468\u56f4\u73af\u5883\uff0c\u9700\u8981\u4f7f\u7528\u76f8\u673a\u6743\u9650\uff0c\u662f\u5426\u5141\u8bb8\u5e94\u7528\u7533\u8bf7\u76f8\u673a\u6743\u9650\uff1f",
                {
                    startActivity(
                        Intent(
                            requireContext(),
                            HandleActivity::class.java
                        )
                    )
                })
        }
        // Initialises the FlashLightManager singleton with this fragment's context before the
        // flashlight listener below can use it.
        FlashLightManager.getInstance().init(context)
        requireView().findViewById<RelativeLayout>(R.id.flashlight).setOnClickListener {
            BaseConstant.click(BaseConstant.c10010_flashlight)
            // Toggles the light by passing the opposite of the singleton's current
            // flashLightState; for example, if the state reads false, true is passed in.
            FlashLightManager.getInstance().startFlashLight(!FlashLightManager.getInstance().flashLightState)
        }
        requireView().findViewById<RelativeLayout>(R.id.mirror).setOnClickListener {
            BaseConstant.click(BaseConstant.c10011_mirror)
            askPermission(listOf(Permission.CAMERA),
                "\u9ad8\u6e05\u955c\u5b50\u529f\u80fd\u9700\u8981\u83b7\u53d6\u5468\u56f4\u73af\u5883\uff0c\u9700\u8981\u4f7f\u7528\u76f8\u673a\u6743\u9650\uff0c\u662f\u5426\u5141\u8bb8\u5e94\u7528\u7533\u8bf7\u76f8\u673a\u6743\u9650\uff1f",
                {
                    startActivity(
                        Intent(
                            requireContext(),
                            MirrorActivity::class.java
                        )
                    )
                })
        }
        requireView().findViewById<RelativeLayout>(R.id.magnifier).setOnClickListener {
            BaseConstant.click(BaseConstant.c10012_magnifier)
            askPermission(listOf(Permission.CAMERA),
                "\u653e\u5927\u955c\u529f\u80fd\u9700\u8981\u83b7\u53d6\u5468\u56f4\u73af\u5883\uff0c\u9700\u8981\u4f7f\u7528\u76f8\u673a\u6743\u9650\uff0c\u662f\u5426\u5141\u8bb8\u5e94\u7528\u7533\u8bf7\u76f8\u673a\u6743\u9650\uff1f",
                {
                    startActivity(
                        Intent(
                            requireContext(),
                            MagnifierActivity::class.java
                        )
                    )
                })
        }
        // Opens the weather screen directly; toWeatherAct is not used on this path.
        requireView().findViewById<RelativeLayout>(R.id.weather).setOnClickListener {
            BaseConstant.click(BaseConstant.c10013_weather_forecast)
            startActivity(Intent(requireContext(), HomeActivity_w::class.java))
        }
    }


    /**
     * method is the action gated on the permissions; error, which defaults to null, runs when the
     * user declines the dialog or the system request does not grant every listed permission.
     */
    private fun askPermission(
        permission: List<String>,
        msg: String,
        method: () -> Unit,
        error: (() -> Unit)? = null
    ) {
        // This flag is cleared on every call, before the activity check below, so it stays false
        // even when the function returns early.
        ForegroundObserver.isShowAd = false
        // Returns without any callback if the fragment is detached, because requireActivity()
        // below would throw.
        activity ?: return
        // When every listed permission is already held, no dialog is shown and method runs
        // synchronously inside the click.
        if (XXPermissions.isGranted(requireActivity(), permission)) {
            method()
        } else {
            // The explanation dialog comes before the system request; only its positive button
            // starts XXPermissions, and its negative button goes straight to error.
            AlertDialog.Builder(requireActivity())
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("允许") { _, _ ->
                    XXPermissions.with(this)
                        .permission(permission)
                        .request { _, isAllGranted ->
                            if (isAllGranted) {
                                // isAllGranted must be true for method to run; if only some of the
                                // listed permissions are granted, the request counts as a failure.
                                method()
                            } else {
                                // Every caller in this class omits error, so a partial or full
                                // denial ends silently with the dialog dismissed.
                                error?.invoke()
                            }
                        }
                }.setNegativeButton("不允许") { _, _ ->
                    error?.invoke()
                }.show()

        }
    }

    private fun toWeatherAct(e: () -> Unit) {
        val lm = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        //判断当前 GPS 或网络定位是否已经开启
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(
                LocationManager.NETWORK_PROVIDER
            )
        ) {
            //如果定位已经开启，则直接执行
            e()
        } else {
            //如果未开启，则提示用户是否打开
            AlertDialog.Builder(requireContext())
                .setMessage(R.string.openLocation) //提示开启gps
                .setPositiveButton(R.string.yes) { _: DialogInterface?, _: Int ->
                    //点击确定后，跳转到 GPS 设置页面，让用户自己设置
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(intent, 0x65)
                }.setNegativeButton(R.string.no) { _: DialogInterface?, _: Int ->
                    e()
                }.show()
        }
    }

    /**
     * The flashlight is switched off when the fragment is destroyed, not when it is paused, so the
     * light stays on while tool screens opened from here are in front.
     */
    override fun onDestroy() {
        super.onDestroy()
        FlashLightManager.getInstance().killFlashLight()
    }

}
