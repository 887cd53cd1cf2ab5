/*
 * Registers itself for its surface's callbacks. open finds the first camera with the wanted
 * facing, opens it and starts the preview; surfaceCreated starts the preview again once the
 * surface exists. release stops and frees the camera so open can run again.
 */
package com.sr.cejuyiczclds.widget

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * Live preview of the camera facing [facing]: open() when the screen shows, release() when it
 * pauses.
 */
@Suppress("DEPRECATION")
class CameraPreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SurfaceView(context, attrs), SurfaceHolder.Callback {

    var facing = Camera.CameraInfo.CAMERA_FACING_BACK

    var camera: Camera? = null
        private set

    init {
        holder.addCallback(this)
    }

    fun open() {
        // While a camera is held, open does nothing; call release first to switch facing.
        if (camera != null) return
        val info = Camera.CameraInfo()
        // getCameraInfo refills the one info object for each id in turn; with no match, no camera
        // is opened.
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == facing
        } ?: return
        // If open throws, camera stays null and the safe calls that follow do nothing.
        camera = try { Camera.open(id) } catch (e: RuntimeException) { null }
        camera?.setDisplayOrientation(90)
        startPreview()
    }

    private fun startPreview() {
        try {
            camera?.setPreviewDisplay(holder)
            camera?.startPreview()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun release() {
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) = startPreview()

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {}
}
