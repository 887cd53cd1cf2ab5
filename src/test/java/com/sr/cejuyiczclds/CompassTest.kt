/*
 * Drives the compass features with simulated sensor readings and checks what the dial, lock
 * button, calibration link, altitude line and location lines show. The face helper turns a heading
 * and a field strength into one accelerometer reading and one magnetic reading. Activities act on
 * these readings only while resumed. The tests then read ChaosCompassView.value or view texts.
 * Pages inside HomeActivity are reached through page, and screens it opens through nextActivity,
 * so each check reads the activity that received the readings.
 */
package com.sr.cejuyiczclds

import android.Manifest
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Address
import android.location.LocationManager
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.sr.cejuyiczclds.activity.CompassActivity
import com.sr.cejuyiczclds.activity.HomeActivity
import com.sr.cejuyiczclds.activity.ProofreadActivity
import com.sr.cejuyiczclds.fragment.CompassFragment
import com.sr.cejuyiczclds.fragment.ToolsFragment
import com.sr.cejuyiczclds.viewmodel.HomeViewModel
import com.sr.cejuyiczclds.widget.ChaosCompassView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Locale

class CompassTest : AppTest() {

    /** Lying flat, the top edge pointing at [heading] (0 north, 90 east), in a field of strength [field] µT. */
    private fun face(heading: Int, field: Float) {
        send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f)
        // The horizontal and vertical parts are 0.6 and 0.8 of field, so the vector's length is
        // field. For 50 µT, 30 and -40 give sqrt(900 + 1600) = 50, the strength the calibration
        // screen later prints.
        val horizontal = field * 0.6f
        val down = -field * 0.8f
        // With the device flat, north lies along +y when facing 0, along -x when facing 90 (north
        // is then to the left) and along -y when facing 180. Any other heading sends only the
        // accelerometer reading.
        when (heading) {
            0 -> send(Sensor.TYPE_MAGNETIC_FIELD, 0f, horizontal, down)
            90 -> send(Sensor.TYPE_MAGNETIC_FIELD, -horizontal, 0f, down)
            180 -> send(Sensor.TYPE_MAGNETIC_FIELD, 0f, -horizontal, down)
        }
    }

    /**
     * Looks the dial up within the CompassFragment page returned by page.
     */
    private fun compassOf(home: HomeActivity) = page<CompassFragment>(home).findViewById<ChaosCompassView>(R.id.compass)

    @Test
    fun dialTurnsWithTheHeadingAndFreezesWhenLockedOrPaused() {
        addSensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD)
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        face(90, 50f)
        face(90, 50f)
        // The dial only has to land within half a degree of the heading sent.
        assertEquals(90f, compassOf(home).value, 0.5f)
        val lock = home.findViewById<Button>(R.id.suoding)
        // Clicking the lock switches its label, and from then on new headings leave the dial where
        // it was.
        lock.performClick()
        assertEquals("释放", lock.text.toString())
        face(180, 50f)
        face(180, 50f)
        // Still 90 although the device now faces 180, because the lock is on.
        assertEquals(90f, compassOf(home).value, 0.5f)
        // A second click releases the lock, so the same 180 readings now move the dial.
        lock.performClick()
        face(180, 50f)
        face(180, 50f)
        assertEquals(180f, compassOf(home).value, 0.5f)
        // While paused the readings do not reach the dial; after resume they do again.
        controller.pause()
        face(90, 50f)
        face(90, 50f)
        assertEquals(180f, compassOf(home).value, 0.5f)
        controller.resume()
        face(90, 50f)
        face(90, 50f)
        assertEquals(90f, compassOf(home).value, 0.5f)
    }

    @Test
    fun calibrateLinkTurnsRedAboveSeventyAndTheCalibrationScreenShowsTheField() {
        addSensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val link = home.findViewById<TextView>(R.id.jiaozhun)
        // The link is clicked first so the calibration screen is open while the field readings
        // arrive. Both that screen and the home link are then checked against the same readings.
        link.performClick()
        val proofread = nextActivity() as ProofreadActivity
        face(0, 100f)
        // Runs the main-looper work the readings posted, before colours and texts are read.
        idle()
        // 100 µT is above seventy, so the link turns red; 50 µT turns it back to gray.
        assertEquals(ContextCompat.getColor(app, R.color.red), link.currentTextColor)
        val shown = proofread.findViewById<TextView>(R.id.intensity).text.toString()
        // The text is passed as the message so a failure shows it. Only the prefix, with one
        // decimal place, is checked.
        assertTrue(shown, shown.startsWith("当前磁场强度：100.0 μT"))
        face(0, 50f)
        idle()
        assertEquals(ContextCompat.getColor(app, R.color.gray), link.currentTextColor)
        assertTrue(proofread.findViewById<TextView>(R.id.intensity).text.startsWith("当前磁场强度：50.0 μT"))
    }

    @Test
    fun altitudeFromPressureOrUnsupported() {
        // With no pressure sensor registered, the altitude line shows the unsupported text instead
        // of a number.
        val withoutSensor = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals("不支持", withoutSensor.findViewById<TextView>(R.id.altitude).text.toString())

        addSensors(Sensor.TYPE_PRESSURE)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        send(Sensor.TYPE_PRESSURE, 900f)
        // Altitude and pressure are each shown with one decimal place.
        assertEquals("海拔：999.8米 气压：900.0hPa", home.findViewById<TextView>(R.id.altitude).text.toString())
        send(Sensor.TYPE_PRESSURE, 1013.25f)
        assertEquals("海拔：0.4米 气压：1013.2hPa", home.findViewById<TextView>(R.id.altitude).text.toString())
        // A locale with a decimal comma.
        Locale.setDefault(Locale.GERMANY)
        // After the default locale changes, the same reading is formatted with decimal commas, so
        // the numbers follow the default locale at the time of each update.
        send(Sensor.TYPE_PRESSURE, 900f)
        assertEquals("海拔：999,8米 气压：900,0hPa", home.findViewById<TextView>(R.id.altitude).text.toString())
    }

    @Test
    fun locationLinesGiveTheReasonWithoutALocation() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The test writes to the view model's aMapLocation LiveData directly. setValue notifies
        // observers even when null is written again, so each write re-evaluates the reason shown.
        val location = ViewModelProvider(home).get(HomeViewModel::class.java).aMapLocation
        val locate = home.findViewById<TextView>(R.id.locateTv)
        val manager = app.getSystemService(LocationManager::class.java)
        // The reasons come in order: GPS provider off first, then missing fine-location
        // permission, then a failure with both present.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        location.value = null
        assertEquals("GPS定位未打开", locate.text.toString())
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        location.value = null
        assertEquals("缺少定位权限", locate.text.toString())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        location.value = null
        assertEquals("定位失败", locate.text.toString())
        // Without a location, the latitude line carries the same failure text as the locate line.
        assertEquals("定位失败", home.findViewById<TextView>(R.id.latitude).text.toString())
    }

    @Test
    fun toolsTileOpensTheCompassScreenWithItsLocation() {
        addSensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The location is set before the tile is clicked; the idle below lets the compass screen
        // receive it.
        locationAt(31.2304, 121.4737, Address(Locale.CHINA).apply { setAddressLine(0, "上海市黄浦区人民大道200号") })
        page<ToolsFragment>(home).findViewById<android.view.View>(R.id.compass).performClick()
        val screen = nextActivity() as CompassActivity
        assertEquals("指南针", screen.findViewById<TextView>(R.id.titleText).text.toString())
        idle()
        assertEquals("上海市黄浦区人民大道200号", screen.findViewById<TextView>(R.id.locateTv).text.toString())
        assertEquals("31.2304", screen.findViewById<TextView>(R.id.latitude).text.toString())
        // The readings now reach the CompassActivity in front, not the home dial.
        face(90, 50f)
        face(90, 50f)
        assertEquals(90f, screen.findViewById<ChaosCompassView>(R.id.compass).value, 0.5f)
    }
}
