/*
 * Wires the protractor's angle callback to a text view over the camera preview.
 */
package com.sr.cejuyiczclds.activity

import android.widget.TextView
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.custom.CameraActivity
import com.sr.cejuyiczclds.widget.ProtractorView

/** Protractor over the camera preview: drag the two arms, read the angle between them. */
class CycleRulerActivity : CameraActivity() {

    override fun getLayoutId() = R.layout.activity_cycle_ruler

    override fun initView() {
        setTitleText(R.string.protractor)
        val protractor = findViewById<ProtractorView>(R.id.protractor)
        val show = { angle: Float -> findViewById<TextView>(R.id.angle).text = getString(R.string.angleValue, angle) }
        protractor.onAngleChange = show
        // Called once by hand so the starting angle shows before the first drag.
        show(protractor.angle)
    }
}
