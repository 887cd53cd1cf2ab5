/*
 * Base for Robolectric tests of the app. Before each test it resets lazy singletons and static
 * state by reflection, empties the geocoder shadow and records uncaught exceptions so the test
 * fails afterwards; the shadows let tests choose geocoder addresses and microphone amplitude.
 * Helpers run the main looper, wait on background work, fake a GPS fix, feed sensor events and
 * collect visible texts.
 */
package com.sr.cejuyiczclds

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.elmemex.base.BaseConstant
import com.elmemex.base.util.SPUtil
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Duration

/**
 * Runs the app as Android does under Robolectric. The app keeps process-wide singletons (the
 * application, preferences, the event bus); each test starts with them new, as a new process would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN", shadows = [FixedGeocoder::class, FixedMicrophone::class])
abstract class AppTest {
    /**
     * Robolectric gives every test a new application, so this is read each time instead of kept.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun newProcess() {
        // Points the lazy value at this test's application instead of an earlier test's one.
        setLazy(BaseConstant::class.java, "context", app)
        setLazy(BaseConstant::class.java, "channel", "_default")
        // A new instance made through the private constructor, so nothing cached in the old one
        // carries over.
        setLazy(SPUtil::class.java, "shared", SPUtil::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance())
        FixedGeocoder.addresses = emptyList()
        com.elmemex.weather.ui.AbstractHomeActivity.saveTextSizeRelative = 0
        com.elmemex.weather.ui.activity.ManageCityActivity.showCitys.clear()
        // With the default instance null, EventBus.getDefault builds a new bus, dropping
        // subscribers left by earlier tests.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // Collects what reaches this thread's handler; noCrash rethrows the first one after the
        // test.
        Thread.currentThread().uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> crashes += e }
    }

    /**
     * Exceptions that reached the main thread's handler (a coroutine's, say): each ends the app
     * on a device.
     */
    private val crashes = mutableListOf<Throwable>()

    /**
     * A recorded crash fails the test even when all its assertions passed.
     */
    @After
    fun noCrash() = crashes.firstOrNull()?.let { throw it } ?: Unit

    /** Gives the lazy property [name] of [owner] (static or an object's) the value [value]. */
    fun setLazy(owner: Class<*>, name: String, value: Any?) {
        // A by-lazy property keeps its Lazy in a field named name$delegate; writing the Lazy's
        // _value marks it initialized with value, so the initializer never runs.
        val lazy = owner.getDeclaredField("$name\$delegate").apply { isAccessible = true }.get(null)
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, value)
    }

    fun idle(millis: Long = 0) {
        // Moves the main looper's clock on by millis and runs what falls due; 0 runs only tasks
        // due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Runs the main looper, letting background work finish, until [done] holds (at most 10 s). */
    fun waitUntil(done: () -> Boolean) {
        // A wall-clock deadline, since background threads run in real time.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Sleeping gives background threads time; idling then runs what they posted to the
            // main looper.
            Thread.sleep(20)
            idle(20)
        }
    }

    /** Gives the app a location fix at [latitude], [longitude] with the address [address]. */
    fun locationAt(latitude: Double, longitude: Double, address: Address) {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(android.location.LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            altitude = 12.34
            time = System.currentTimeMillis()
        })
        // FixedGeocoder then answers reverse lookups with this address.
        FixedGeocoder.addresses = listOf(address)
    }

    /** Builds and shows the activity that the app started last, or null when it started none. */
    fun nextActivity(): Activity? {
        // Reading nextStartedActivity also removes that intent, so each call sees the next one.
        val intent: Intent = shadowOf(app).nextStartedActivity ?: return null
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()
    }

    val sensorManager get() = app.getSystemService(android.content.Context.SENSOR_SERVICE) as android.hardware.SensorManager

    /**
     * Robolectric's sensor manager lists no sensors until they are added; getDefaultSensor in send
     * needs them.
     */
    fun addSensors(vararg types: Int) =
        types.forEach { shadowOf(sensorManager).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(it)) }

    /** Sends a reading of the sensor [type] to the app's listeners. */
    fun send(type: Int, vararg values: Float) = shadowOf(sensorManager).sendSensorEventToListeners(
        org.robolectric.shadows.SensorEventBuilder.newBuilder(sensorManager.getDefaultSensor(type), values).build()
    )

    /** The view of the home page (tab) of type [T]. */
    inline fun <reified T : androidx.fragment.app.Fragment> page(activity: androidx.fragment.app.FragmentActivity) =
        activity.supportFragmentManager.fragments.first { it is T }.requireView()

    /** The texts of the visible text views under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        // isShown also checks ancestors, so a hidden parent hides its whole subtree.
        !view.isShown -> emptyList()
        // Blank texts are dropped.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        // Depth first, by child index.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/** The geocoder answers with the addresses a test gives it. */
@Implements(Geocoder::class)
class FixedGeocoder {
    companion object {
        /**
         * Static, so newProcess empties it before each test.
         */
        var addresses: List<Address> = emptyList()
    }

    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        addresses.take(maxResults)
}

/** The microphone hears a peak of [amplitude]. */
@Implements(android.media.MediaRecorder::class)
class FixedMicrophone : org.robolectric.shadows.ShadowMediaRecorder() {
    companion object {
        /**
         * newProcess does not reset this, so a test relying on it sets it first.
         */
        var amplitude = 0
    }

    @Implementation
    protected fun getMaxAmplitude() = amplitude
}
