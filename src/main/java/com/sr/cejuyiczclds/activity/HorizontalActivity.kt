/*
 * Feeds the two flat-tilt angles from each accelerometer reading to the bubble view and its label.
 */
package com.sr.cejuyiczclds.activity

import android.widget.TextView
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.custom.AccelerometerActivity
import com.sr.cejuyiczclds.custom.Tilt
import com.sr.cejuyiczclds.widget.LevelView

/** Spirit level: the bubble and the two tilt angles. */
class HorizontalActivity : AccelerometerActivity() {

    override fun getLayoutId() = R.layout.activity_horizontal

    override fun initView() {
        setTitleText(R.string.level)
    }

    override fun onAcceleration(x: Float, y: Float, z: Float) {
        // Both angles come from the same reading, so the bubble and the text stay in step.
        val angleX = Tilt.flatX(x, y, z)
        val angleY = Tilt.flatY(x, y, z)
        findViewById<LevelView>(R.id.levelView).setAngles(angleX, angleY)
        findViewById<TextView>(R.id.angles).text = getString(R.string.levelAngles, angleX, angleY)
    }
}
