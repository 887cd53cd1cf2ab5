/*
 * Runs the splash screen: it makes sure fine location permission is held, then opens the next
 * screen and closes itself. When the permission is already granted, or the device is below Android
 * 6.0, it waits one second first. Otherwise the system dialog is shown and the next screen opens
 * from its result. A flag saved on disk picks the home screen or the agreement screen.
 */
package com.elmemex.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.elmemex.base.AgreementActivity
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.SPUtil
import com.sr.cejuyiczclds.activity.HomeActivity

class SplashActivity_APP : BaseActivity() {
    /**
     * Read once, when the activity object is created; toMain uses it to pick the target screen.
     */
    private val isAgreement = SPUtil.getInstance().getBoolean(AgreementActivity.key)
    private val permission = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    override fun getLayoutId(): Int = R.layout.activity_splash_app

    override fun initView() {
        // The callback runs only on the delayed path; after a permission request,
        // onRequestPermissionsResult opens the next screen instead.
        askPermissions(permission) {
            toMain()
        }


    }

    /**
     * 权限已全部授予时延迟 1 秒执行 unit，否则向系统申请权限，
     * 申请结果在 onRequestPermissionsResult 中处理。
     */
    private fun askPermissions(permission: Array<String>, unit: () -> Unit) {
        // Runtime permission checks start at API 23; on older devices permissions are held from
        // install, so the else branch only waits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val result = permission.map { ContextCompat.checkSelfPermission(this, it) }
            // An empty permission array also passes.
            if (result.all { it == PackageManager.PERMISSION_GRANTED }) {
                BaseConstant.mainHandler.postDelayed({
                    // Left with back in the meantime: the next screen is not opened.
                    if (!isFinishing) unit()
                }, 1000)
            } else {
                requestPermissions(permission, REQUEST_CODE)
            }
        } else {
            BaseConstant.mainHandler.postDelayed({
                if (!isFinishing) unit()
            }, 1000)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE) {
            // If the request was cancelled, grantResults is empty, and all() on an empty array is
            // true, so this branch is taken.
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                toMain()
                return

            }
        }
        // Denial, or a different request code, also leads on to the next screen; every path
        // through this method ends in toMain.
        toMain()
    }

    private fun toMain() {
        if (isAgreement) {
            startActivity(Intent(this, HomeActivity::class.java))
        } else {
            startActivity(Intent(this, AgreementActivity::class.java))
        }
        // Finishing the splash means Back on the next screen does not return here.
        finish()
    }

    companion object {
        /**
         * Lets onRequestPermissionsResult tell this request apart from other permission requests.
         */
        private const val REQUEST_CODE = 12123
    }
}
