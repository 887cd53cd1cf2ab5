/*
 * Opens each camera tool as a user would, by tapping its tile on the home screen's tools tab and
 * building the activity that the tap starts. Two fake cameras (0 back, 1 front) and an
 * accelerometer are set up first; tests then send accelerometer readings or touches and check the
 * texts and views that follow.
 */
package com.sr.cejuyiczclds

import android.Manifest
import android.app.Activity
import android.hardware.Camera
import android.hardware.Sensor
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.sr.cejuyiczclds.activity.CycleRulerActivity
import com.sr.cejuyiczclds.activity.DistanceActivity
import com.sr.cejuyiczclds.activity.HandleActivity
import com.sr.cejuyiczclds.activity.HomeActivity
import com.sr.cejuyiczclds.activity.MagnifierActivity
import com.sr.cejuyiczclds.activity.MirrorActivity
import com.sr.cejuyiczclds.fragment.ToolsFragment
import com.sr.cejuyiczclds.widget.CameraPreview
import com.sr.cejuyiczclds.widget.ProtractorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera

@Suppress("DEPRECATION")
class CameraToolsTest : AppTest() {

    @Before
    fun cameras() {
        // ShadowCamera keeps its table statically, so it is emptied before the two cameras are
        // added.
        ShadowCamera.clearCameraInfo()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        // Runs after AppTest.newProcess, so the grant goes to this test's application.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        addSensors(Sensor.TYPE_ACCELEROMETER)
    }

    /** Taps the tools tile [tile] and shows the screen it opens. */
    private fun open(tile: Int): ActivityController<Activity> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The click only records the start intent; the next lines build that activity.
        page<ToolsFragment>(home).findViewById<View>(tile).performClick()
        val intent = shadowOf(app).nextStartedActivity
        // The controller is returned so a test can pause the screen.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun eachCameraToolShowsItsPreviewAndReleasesTheCameraWhenPaused() {
        // Tile, expected screen and camera id; only the mirror uses the front camera.
        val tools = listOf(
            Triple(R.id.measuring, DistanceActivity::class.java, 0),
            Triple(R.id.protractor, CycleRulerActivity::class.java, 0),
            Triple(R.id.illustration, HandleActivity::class.java, 0),
            Triple(R.id.mirror, MirrorActivity::class.java, 1),
            Triple(R.id.magnifier, MagnifierActivity::class.java, 0)
        )
        for ((tile, type, cameraId) in tools) {
            val controller = open(tile)
            val preview = controller.get().findViewById<CameraPreview>(R.id.cameraPreview)
            val camera = preview.camera!!
            assertEquals(type, controller.get().javaClass)
            assertEquals(cameraId, ShadowCamera.getLastOpenedCameraId())
            assertTrue(shadowOf(camera).isPreviewing)
            assertTrue(text(controller.get(), R.id.titleText).isNotEmpty())
            // Pausing must release the camera and clear preview.camera.
            controller.pause()
            assertTrue(shadowOf(camera).isReleased)
            assertNull(preview.camera)
        }
    }

    @Test
    fun rangeFinderDistanceFromTheTiltAndHeight() {
        val screen = open(R.id.measuring).get()
        // (0, 6.937, 6.937) points the back camera 45° from straight down; the expected 1.50 here
        // and 1.15 below both match height × tan of that angle: 1.5 × tan 45° and 2 × tan 30°.
        send(Sensor.TYPE_ACCELEROMETER, 0f, 6.937f, 6.937f)
        assertEquals("距离 1.50 米", text(screen, R.id.distance))
        screen.findViewById<TextView>(R.id.height).text = "2"
        send(Sensor.TYPE_ACCELEROMETER, 0f, 4.905f, 8.496f)
        assertEquals("距离 1.15 米", text(screen, R.id.distance))
        // An empty height gives an empty result.
        screen.findViewById<TextView>(R.id.height).text = ""
        send(Sensor.TYPE_ACCELEROMETER, 0f, 6.937f, 6.937f)
        assertEquals("", text(screen, R.id.distance))
        screen.findViewById<TextView>(R.id.height).text = "2"
        // z = −1 puts the camera about 96° from straight down, above the horizon, so the screen
        // asks the user to tilt the phone down.
        send(Sensor.TYPE_ACCELEROMETER, 0f, 9.81f, -1f)
        assertEquals("请把手机向下倾斜", text(screen, R.id.distance))
    }

    @Test
    fun protractorAngleBetweenTheDraggedArms() {
        val screen = open(R.id.protractor).get()
        val protractor = screen.findViewById<ProtractorView>(R.id.protractor)
        assertEquals("120.0°", text(screen, R.id.angle))
        val x = protractor.width / 2f
        // 100 px straight above the bottom centre is 90°: a tie between the arms, so arm 0 moves
        // from 30 to 90, leaving 60°.
        val y = protractor.height - 100f
        protractor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        assertEquals("60.0°", text(screen, R.id.angle))
        // 100 px left at the same height is 135°, nearer arm 1 at 150, which moves there, leaving
        // 45° to the arm at 90.
        protractor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x - 100f, y, 0))
        assertEquals(45f, protractor.angle, 0.1f)
    }

    @Test
    fun hangingLineStaysLevelAndShowsTheTilt() {
        val screen = open(R.id.illustration).get()
        // Upright and turned about the screen's axis: roll = atan2(4.905, 8.496) ≈ 30°.
        send(Sensor.TYPE_ACCELEROMETER, 4.905f, 8.496f, 0f)
        assertEquals("倾斜 30.0°", text(screen, R.id.tilt))
        assertEquals(30f, screen.findViewById<View>(R.id.levelLine).rotation, 0.1f)
    }
}
