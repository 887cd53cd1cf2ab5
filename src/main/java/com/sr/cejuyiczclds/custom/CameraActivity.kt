/*
 * Adds a camera preview, opened on resume and released on pause, on top of the accelerometer base.
 */
package com.sr.cejuyiczclds.custom

import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.widget.CameraPreview

/**
 * A tool screen over a live camera preview (R.id.cameraPreview), released while paused.
 */
abstract class CameraActivity : AccelerometerActivity() {

    /**
     * Looked up on each access, so the layout must contain R.id.cameraPreview.
     */
    val preview: CameraPreview get() = findViewById(R.id.cameraPreview)

    override fun onResume() {
        super.onResume()
        // super runs first, so the sensor is registered before the camera opens.
        preview.open()
    }

    override fun onPause() {
        preview.release()
        super.onPause()
    }

    /**
     * An empty default, so camera-only screens need not override it.
     */
    override fun onAcceleration(x: Float, y: Float, z: Float) {}
}
