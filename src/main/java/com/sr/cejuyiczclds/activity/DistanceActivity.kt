/*
 * Combines a typed height with the accelerometer tilt to estimate distance on each sensor reading.
 */
package com.sr.cejuyiczclds.activity

import android.widget.EditText
import android.widget.TextView
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.custom.CameraActivity
import com.sr.cejuyiczclds.custom.Tilt
import kotlin.math.tan

/**
 * Range finder: aim the crosshair at the foot of a thing; the distance is the phone's height above
 * the ground times the tangent of its tilt from vertical.
 */
class DistanceActivity : CameraActivity() {

    override fun getLayoutId() = R.layout.activity_distance

    override fun initView() {
        setTitleText(R.string.rangeFinder)
    }

    override fun onAcceleration(x: Float, y: Float, z: Float) {
        // Read on every reading, so an edit takes effect at the next one. Empty or non-numeric
        // input gives null.
        val height = findViewById<EditText>(R.id.height).text.toString().toFloatOrNull()
        val angle = Tilt.fromVertical(x, y, z)
        findViewById<TextView>(R.id.distance).text = when {
            height == null -> ""
            // Height 1.5 at 60 degrees gives 1.5 × 1.732, about 2.6, in the height's unit. At 90
            // degrees or more the sightline never meets the ground, so the too-far text shows
            // instead.
            angle < 90f -> getString(R.string.distanceValue, height * tan(Math.toRadians(angle.toDouble())))
            else -> getString(R.string.distanceTooFar)
        }
    }
}
