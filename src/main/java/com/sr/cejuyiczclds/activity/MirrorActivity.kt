/*
 * Shows the camera preview switched to the front camera.
 */
package com.sr.cejuyiczclds.activity

import android.hardware.Camera
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.custom.CameraActivity

/** Mirror: the front camera's preview (the platform shows it mirrored). */
@Suppress("DEPRECATION")
class MirrorActivity : CameraActivity() {

    override fun getLayoutId() = R.layout.activity_camera

    override fun initView() {
        setTitleText(R.string.mirror)
        // initView runs in onCreate, before onResume opens the preview, so the first open already
        // uses the front camera.
        preview.facing = Camera.CameraInfo.CAMERA_FACING_FRONT
    }
}
