/*
 * Maps a seek bar onto the camera's zoom over the live preview.
 */
package com.sr.cejuyiczclds.activity

import android.widget.SeekBar
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.custom.CameraActivity

/** Magnifier: the back camera's preview with a zoom bar (camera zoom). */
@Suppress("DEPRECATION")
class MagnifierActivity : CameraActivity() {

    override fun getLayoutId() = R.layout.activity_magnifier

    override fun initView() {
        setTitleText(R.string.magnifier)
        findViewById<SeekBar>(R.id.zoom).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Changes made in code also zoom, since fromUser is ignored.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = zoom(progress)
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /** Zooms to [percent] of the camera's largest zoom. */
    fun zoom(percent: Int) {
        // Does nothing before the camera opens or after it is released.
        val camera = preview.camera ?: return
        val parameters = camera.parameters
        if (!parameters.isZoomSupported) return
        // Integer math: maxZoom 30 at 50 percent gives 15. The value is within range only while
        // percent stays from 0 to 100.
        parameters.zoom = parameters.maxZoom * percent / 100
        // Zoom takes effect only when the changed parameters are written back.
        camera.parameters = parameters
    }
}
