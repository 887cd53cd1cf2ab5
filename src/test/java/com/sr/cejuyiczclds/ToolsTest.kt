/*
 * Exercises the tool tiles of ToolsFragment and the screens they open: decibel meter, ruler, level
 * and flashlight. Tiles are clicked through tap, explanation dialogs are answered through answer,
 * and permission results are delivered by calling onRequestPermissionsResult directly. Sensor
 * readings, camera torch state and a microphone with a fixed amplitude replace the hardware. The
 * checks read the resulting texts, drawn shapes and torch mode. NoExternalCache removes the
 * external cache directory for the one test that opts into it.
 */
package com.sr.cejuyiczclds

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.hardware.Sensor
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.view.View
import android.widget.TextView
import com.sr.cejuyiczclds.activity.HomeActivity
import com.sr.cejuyiczclds.activity.HorizontalActivity
import com.sr.cejuyiczclds.activity.RulerActivity2
import com.sr.cejuyiczclds.activity.SoundActivity
import com.sr.cejuyiczclds.custom.DecibelView
import com.sr.cejuyiczclds.fragment.ToolsFragment
import com.sr.cejuyiczclds.widget.LevelView
import com.sr.cejuyiczclds.widget.RulerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowLegacyCanvas
import java.io.File

class ToolsTest : AppTest() {

    /**
     * Looks the tile up in the tools page of the home pager and clicks it.
     */
    private fun tap(home: HomeActivity, tile: Int) = page<ToolsFragment>(home).findViewById<View>(tile).performClick()

    private fun answer(button: Int) {
        // Clicks the given button of the latest alert dialog, then runs the looper so the button's
        // action completes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        idle()
    }

    @Test
    fun tileWithThePermissionOpensItsToolAndOneWithoutAsksFirst() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Without RECORD_AUDIO the tile first shows an explanation dialog; declining it starts
        // nothing.
        tap(home, R.id.decibelMeter)
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertNull(shadowOf(app).nextStartedActivity)

        tap(home, R.id.decibelMeter)
        answer(DialogInterface.BUTTON_POSITIVE)
        // Accepting the dialog requests exactly RECORD_AUDIO.
        val request = shadowOf(home).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        shadowOf(app).clearNextStartedActivities()
        // A denied result starts no activity.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNull(shadowOf(app).nextStartedActivity)

        val next = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        tap(next, R.id.decibelMeter)
        answer(DialogInterface.BUTTON_POSITIVE)
        val again = shadowOf(next).lastRequestedPermission
        // The permission is granted before the result is delivered, so any permission check made
        // while handling the result agrees with the granted answer.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        shadowOf(app).clearNextStartedActivities()
        next.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(SoundActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        tap(next, R.id.decibelMeter)
        // With the permission held, the tile opens SoundActivity at once, with no dialog.
        assertEquals(SoundActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun rulerIsDrawnToRealSize() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        tap(home, R.id.ruler)
        val ruler = nextActivity() as RulerActivity2
        assertEquals("尺子", ruler.findViewById<TextView>(R.id.titleText).text.toString())
        // xhdpi is 320 dpi and an inch is 25.4 mm, so the ruler must draw 320 / 25.4 ≈ 12.6 px per
        // millimetre, within 0.01.
        assertEquals(320 / 25.4f, ruler.findViewById<RulerView>(R.id.rulerView).pxPerMm, 0.01f)
    }

    @Test
    fun levelShowsTheTiltAnglesAndTheBubbleGoesToTheHighSide() {
        addSensors(Sensor.TYPE_ACCELEROMETER)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        tap(home, R.id.gradienter)
        val level = nextActivity() as HorizontalActivity
        val view = level.findViewById<LevelView>(R.id.levelView)
        // Draws the level into a recording canvas and treats the second circle drawn, index 1, as
        // the bubble.
        fun bubble() = Shadow.extract<ShadowLegacyCanvas>(Canvas().also { view.draw(it) }).getDrawnCircle(1)
        // x 3.355 and z 9.218 form a 9.81 vector tilted atan(3.355 / 9.218) = 20°, shown as X
        // 20.0°, and the bubble moves right of centre.
        send(Sensor.TYPE_ACCELEROMETER, 3.355f, 0f, 9.218f)
        assertEquals("X: 20.0° Y: 0.0°", level.findViewById<TextView>(R.id.angles).text.toString())
        assertTrue(bubble().centerX > view.width / 2f)
        // Gravity wholly along -y gives Y -90.0°, and the bubble moves below centre.
        send(Sensor.TYPE_ACCELEROMETER, 0f, -9.81f, 0f)
        assertEquals("X: 0.0° Y: -90.0°", level.findViewById<TextView>(R.id.angles).text.toString())
        assertTrue(bubble().centerY > view.height / 2f)
    }

    @Test
    fun flashlightTileTogglesTheTorchAndLeavingTurnsItOff() {
        val cameras = app.getSystemService(CameraManager::class.java)
        // Registers a single camera "0" with a flash unit, so the torch can be switched.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics().also {
            shadowOf(it).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        })
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        tap(controller.get(), R.id.flashlight)
        assertTrue(shadowOf(cameras).getTorchMode("0"))
        tap(controller.get(), R.id.flashlight)
        assertFalse(shadowOf(cameras).getTorchMode("0"))
        // The torch is left on before teardown; destroying the activity must switch it off.
        tap(controller.get(), R.id.flashlight)
        controller.pause().stop().destroy()
        assertFalse(shadowOf(cameras).getTorchMode("0"))
    }

    @Test
    fun decibelMeterShowsTheMeasuredLevelAndStopsOnPause() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // An amplitude of 1000 is 20 × log10(1000) = 60 dB, which both the text and the dial's
        // degree must show.
        FixedMicrophone.amplitude = 1000
        val controller = Robolectric.buildActivity(SoundActivity::class.java).setup()
        val sound = controller.get()
        // The recording goes to temp.amr in the external cache. The file exists while measuring
        // and is gone after pause.
        val file = File(sound.externalCacheDir, "temp.amr")
        assertTrue(file.exists())
        // Readings arrive over time, so the test waits for the text instead of reading it once.
        waitUntil { sound.findViewById<TextView>(R.id.dbTv).text.toString() == "60 dB" }
        assertEquals(60, sound.findViewById<DecibelView>(R.id.dbView3).degree)
        controller.pause()
        assertFalse(file.exists())
    }

    @Test
    @Config(shadows = [NoExternalCache::class])
    fun decibelMeterRecordsWithoutExternalStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        FixedMicrophone.amplitude = 1000
        val sound = Robolectric.buildActivity(SoundActivity::class.java).setup().get()
        // With no external cache directory, the recording file is created in the internal cache
        // instead.
        assertTrue(File(sound.cacheDir, "temp.amr").exists())
        waitUntil { sound.findViewById<TextView>(R.id.dbTv).text.toString() == "60 dB" }
    }
}

/** Shared storage is not available: the app has no external cache directory. */
@Implements(className = "android.app.ContextImpl")
class NoExternalCache : ShadowContextImpl() {
    /**
     * Replaces ContextImpl.getExternalCacheDir in tests that use this shadow, so every call
     * returns null.
     */
    @Implementation
    protected fun getExternalCacheDir(): File? = null
}
