/*
 * Shows the field strength that arrives through local broadcasts, while this activity exists.
 */
package com.sr.cejuyiczclds.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.elmemex.base.baseclass.BaseActivity
import com.sr.cejuyiczclds.R
import java.text.DecimalFormat

/**
 * Calibration: shows the field strength that the compass broadcasts, with how to calibrate.
 */
class ProofreadActivity : BaseActivity() {

    companion object {
        /**
         * Used both as the broadcast action and as the float extra's key.
         */
        const val MFI_KEY = "magnetic_field_intensity"
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra shows as 0.0.
            val value = intent.getFloatExtra(MFI_KEY, 0f)
            findViewById<TextView>(R.id.intensity).text =
                getString(R.string.calibrationTips, DecimalFormat("0.0").format(value))
        }
    }

    override fun getLayoutId() = R.layout.activity_proofread

    override fun isActionBar() = true

    override fun initView() {
        setTitleText(R.string.calibration)
        // Registered in onCreate and kept until onDestroy, so updates arrive even while the screen
        // is in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter(MFI_KEY))
    }

    override fun onDestroy() {
        // The same receiver instance is unregistered, before the activity is torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }
}
