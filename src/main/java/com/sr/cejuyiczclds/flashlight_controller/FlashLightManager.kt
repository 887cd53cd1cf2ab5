/*
 * A lazily built singleton: init finds a camera with a flash once, and startFlashLight then
 * switches its torch and records the state it last set. Until init has found such a camera,
 * switching does nothing.
 */
package com.sr.cejuyiczclds.flashlight_controller

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

/**
 * The torch of the first camera that has a flash, switched through CameraManager.
 */
class FlashLightManager private constructor() {

    companion object {
        private val shared by lazy { FlashLightManager() }

        @JvmStatic
        fun getInstance() = shared
    }

    private var cameraManager: CameraManager? = null
    private var cameraId: String? = null

    /** true while the torch is on. */
    var flashLightState = false
        private set

    fun init(context: Context?) {
        // A null context or no camera service returns here and keeps any camera found earlier.
        val manager = context?.applicationContext?.getSystemService(Context.CAMERA_SERVICE) as? CameraManager ?: return
        cameraManager = manager
        // Null when no camera reports a flash.
        cameraId = manager.cameraIdList.firstOrNull {
            manager.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
        }
    }

    fun startFlashLight(on: Boolean) {
        val id = cameraId ?: return
        try {
            cameraManager?.setTorchMode(id, on)
            // Set only after setTorchMode returns, so a thrown exception keeps the old state.
            flashLightState = on
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun killFlashLight() {
        if (flashLightState) startFlashLight(false)
    }
}
