/*
 * Base for sensor tools: it listens to the accelerometer only between onResume and onPause and
 * hands each reading's x, y and z to onAcceleration. With no accelerometer, no listener is
 * registered and onAcceleration is never called.
 */
package com.sr.cejuyiczclds.custom

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.elmemex.base.baseclass.BaseActivity

/**
 * A tool screen that follows the accelerometer while it is shown.
 */
abstract class AccelerometerActivity : BaseActivity(), SensorEventListener {

    private val sensorManager by lazy { getSystemService(Context.SENSOR_SERVICE) as SensorManager }

    override fun isActionBar() = true

    abstract fun onAcceleration(x: Float, y: Float, z: Float)

    override fun onResume() {
        super.onResume()
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            // UI rate, which is enough for on-screen readouts.
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
    }

    override fun onPause() {
        // Unregistered before super.onPause, so no reading arrives while paused.
        sensorManager.unregisterListener(this)
        super.onPause()
    }

    override fun onSensorChanged(event: SensorEvent) {
        // The values are in m/s² and include gravity, which is what lets subclasses derive tilt.
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) onAcceleration(event.values[0], event.values[1], event.values[2])
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
