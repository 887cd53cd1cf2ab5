/*
 * Turns each accelerometer reading into a roll angle for both the level line and its label.
 */
package com.sr.cejuyiczclds.activity

import android.view.View
import android.widget.TextView
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.custom.CameraActivity
import com.sr.cejuyiczclds.custom.Tilt

/**
 * Picture-hanging check: a line over the preview that stays level while the phone turns, and the
 * phone's tilt in degrees; hold the phone's edge to the frame and straighten until it reads 0.
 */
class HandleActivity : CameraActivity() {

    override fun getLayoutId() = R.layout.activity_handle

    override fun initView() {
        setTitleText(R.string.pictureCheck)
    }

    override fun onAcceleration(x: Float, y: Float, z: Float) {
        val roll = Tilt.roll(x, y, z)
        // Both views use the same value, so the line and the number always agree.
        findViewById<View>(R.id.levelLine).rotation = roll
        findViewById<TextView>(R.id.tilt).text = getString(R.string.tiltValue, roll)
    }
}
