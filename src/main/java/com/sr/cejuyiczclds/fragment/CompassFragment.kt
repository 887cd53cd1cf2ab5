/*
 * Shows a compass heading, a magnetic reading, a pressure-based altitude and the current location,
 * using three device sensors and shared location LiveData. initView looks up the sensors and wires
 * the calibrate, lock and location views. onResume registers one listener for all three sensors
 * and onPause removes it, so readings only arrive while the fragment is resumed. Magnetic events
 * drive the heading, the calibrate-text color and a local broadcast; accelerometer events only
 * store values for the next magnetic event. The lock button's selected state freezes the heading
 * while everything else keeps updating.
 */
package com.sr.cejuyiczclds.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.LocationManager
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.elmemex.ad.manager.AdController
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseFragment
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.activity.ProofreadActivity
import com.sr.cejuyiczclds.viewmodel.HomeViewModel
import com.sr.cejuyiczclds.widget.ChaosCompassView
import java.text.DecimalFormat
import kotlin.math.abs
import kotlin.math.pow

class CompassFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_compass_cjy
    }

    /**
     * Set in initView, which must run before onResume registers listeners or onPause unregisters
     * them.
     */
    private lateinit var sensorManager: SensorManager
    private var accelerometer: Sensor? = null
    private var pressure: Sensor? = null
    private var magnetic: Sensor? = null
    /**
     * Latest raw values per sensor. Accelerometer values are only read when a magnetic event
     * builds the rotation matrix, so heading changes from tilt alone wait for the next magnetic
     * event.
     */
    private val accelerometerResult = FloatArray(3)
    private val magneticResult = FloatArray(3)
    private val orientationResult = FloatArray(3)
    private val rotationMatrix = FloatArray(9)
    private val inclinationMatrix = FloatArray(9)

    /**
     * lastDegree360 is the heading last pushed to the compass view. diffDegree sums, over each
     * event since then, the gap between that event's heading and the pushed one; the view updates
     * only once that sum exceeds 3.
     */
    private var lastDegree360 = 0f
    private var diffDegree = 0f
    private var degree = 0f
    private var degree360 = 0f
    private var magneticFieldIntensity = 0f
    private var isCalibration: Boolean? = null
    /**
     * One Intent is reused for every broadcast, and each magnetic event overwrites its float
     * extra, stored under the same key as its action.
     */
    private val mfiIntent: Intent by lazy { Intent(ProofreadActivity.MFI_KEY) }

    /**
     * Scoped to the host activity, so its location data is shared with anything else using that
     * activity's HomeViewModel. The factory builds it by reflection, which needs a public
     * no-argument constructor.
     */
    private val homeViewModel by lazy {
        ViewModelProvider(
            requireActivity(),
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return modelClass.newInstance()
                }
            },
        ).get(HomeViewModel::class.java)
    }
    /**
     * Resolved when the fragment object is constructed, from a global context, so it does not
     * depend on the fragment being attached.
     */
    private val locationManager: LocationManager =
        BaseConstant.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    override fun initView() {
        sensorManager = requireContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        pressure = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE)
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

        requireView().findViewById<TextView>(R.id.jiaozhun).setOnClickListener {
            startActivity(Intent(context, ProofreadActivity::class.java))
        }

        // Without a barometer the pressure branch never runs, so this label stays.
        if (pressure == null) {
            requireView().findViewById<TextView>(R.id.altitude).setText(R.string.Unsupported)
        }
        requireView().findViewById<Button>(R.id.suoding).setOnClickListener {
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                requireView().findViewById<Button>(R.id.suoding).setText(R.string.shifang)
            } else {
                requireView().findViewById<Button>(R.id.suoding).setText(R.string.suoding)
            }
        }

        //广告
        activity?.let {
            AdController.Builder(it, "compass").run {
                setContainer(requireView().findViewById(R.id.frameLayout)).create().show()
            }
        }

        homeViewModel.aMapLocation.observe(viewLifecycleOwner) {
            if (it == null || it.address.isNullOrBlank()) {
                // Causes are checked in order: a disabled GPS provider wins over a missing
                // fine-location permission, and anything else counts as a generic failure. A null
                // location and a blank address both land here, and the same text fills all three
                // fields.
                val locationMsg = when {
                    !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> "GPS定位未打开"
                    ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED -> "缺少定位权限"

                    else -> "定位失败"
                }
                requireView().findViewById<TextView>(R.id.latitude).text = locationMsg
                requireView().findViewById<TextView>(R.id.longitude).text = locationMsg
                requireView().findViewById<TextView>(R.id.locateTv).text = locationMsg
            } else {
                requireView().findViewById<TextView>(R.id.latitude).text =
                    it.latitude.toString()
                requireView().findViewById<TextView>(R.id.longitude).text =
                    it.longitude.toString()
                requireView().findViewById<TextView>(R.id.locateTv).text =
                    it.address
            }
        }
    }

    override fun onResume() {
        super.onResume()
        sensorManager.registerListener(sensorEventListener, pressure, SensorManager.SENSOR_DELAY_NORMAL)
        sensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL)
        sensorManager.registerListener(sensorEventListener, magnetic, SensorManager.SENSOR_DELAY_NORMAL)
    }

    private val sensorEventListener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            if (event == null) {
                return
            }
            when (event.sensor.type) {
                Sensor.TYPE_ACCELEROMETER -> {
                    for ((i, value) in event.values.withIndex()) {
                        accelerometerResult[i] = value
                    }
                }
                Sensor.TYPE_MAGNETIC_FIELD -> {
                    for ((i, value) in event.values.withIndex()) {
                        magneticResult[i] = value
                    }
                    SensorManager.getRotationMatrix(
                        rotationMatrix,
                        inclinationMatrix,
                        accelerometerResult,
                        magneticResult,
                    )
                    // Takes the second row of the inclination matrix times the rotation matrix and
                    // dots it with the raw magnetic vector, giving one scalar per event in the
                    // sensor's units.
                    magneticFieldIntensity = (inclinationMatrix[3] * rotationMatrix[0] +
                        inclinationMatrix[4] * rotationMatrix[3] +
                        inclinationMatrix[5] * rotationMatrix[6]) * magneticResult[0] +
                        (inclinationMatrix[3] * rotationMatrix[1] +
                        inclinationMatrix[4] * rotationMatrix[4] +
                        inclinationMatrix[5] * rotationMatrix[7]) * magneticResult[1] +
                        (inclinationMatrix[3] * rotationMatrix[2] +
                        inclinationMatrix[4] * rotationMatrix[5] +
                        inclinationMatrix[5] * rotationMatrix[8]) * magneticResult[2]
                    mfiIntent.putExtra(ProofreadActivity.MFI_KEY, magneticFieldIntensity)
                    // Above 70 the calibrate text turns red, otherwise gray. The color is only set
                    // when it differs from the current one.
                    if (magneticFieldIntensity > 70) {
                        val color = ContextCompat.getColor(requireContext(), R.color.red)
                        if (requireView().findViewById<TextView>(R.id.jiaozhun).currentTextColor !=
                            color
                        ) {
                            requireView().findViewById<TextView>(R.id.jiaozhun).setTextColor(color)
                        }
                    } else {
                        val color = ContextCompat.getColor(requireContext(), R.color.gray)
                        if (requireView().findViewById<TextView>(R.id.jiaozhun).currentTextColor !=
                            color
                        ) {
                            requireView().findViewById<TextView>(R.id.jiaozhun).setTextColor(color)
                        }
                    }
                    // Sent on every magnetic event, even while the heading is locked, because the
                    // lock check comes after it.
                    LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(mfiIntent)
                    if (requireView().findViewById<Button>(R.id.suoding).isSelected) {
                        return
                    }
                    SensorManager.getOrientation(rotationMatrix, orientationResult)
                    degree = Math.toDegrees(orientationResult[0].toDouble()).toFloat()
                    // getOrientation gives the azimuth in -180..180 degrees; negatives are
                    // shifted, so -90 becomes 270.
                    degree360 = if (degree < 0) 360 + degree else degree
                    // The check uses the sum from earlier events, so the current reading only
                    // counts toward the next check. Example: pushed 10, then readings 12, 12, 12:
                    // the sum becomes 2, then 4, and the third reading sees 4 > 3 and is pushed.
                    // Crossing north, from 359 to 1, adds -358, so the next event is pushed.
                    if (abs(diffDegree) > 3) {
                        requireView().findViewById<ChaosCompassView>(R.id.compass).setVal(degree360)
                        lastDegree360 = degree360
                        diffDegree = 0f
                        Log.e("角度", degree360.toString())
                    }
                    // After a push this adds zero, since lastDegree360 was just set to this
                    // heading.
                    diffDegree += degree360 - lastDegree360
                }
                Sensor.TYPE_PRESSURE -> {
                    val pressure = event.values[0]
                    val decimalFormat = DecimalFormat("0.0")
                    // Pressure is rounded to one decimal before altitude is computed, so altitude
                    // steps with that rounding. The text is read back in the same locale's format.
                    val fixedFormat = decimalFormat.format(pressure)
                    // Uses the rounded pressure parsed back from the text. A pressure below
                    // 1013.25 gives a positive result and a pressure above it gives a negative
                    // one.
                    val altitude =
                        (1 - (decimalFormat.parse(fixedFormat)!!.toDouble() / 1013.25).pow(1 / 5255.0)) * 44330000
                    // The hp string takes altitude first, then pressure, both with one decimal.
                    val hp = resources.getString(R.string.hp)
                    requireView().findViewById<TextView>(R.id.altitude).text =
                        String.format(hp, decimalFormat.format(altitude), decimalFormat.format(pressure))
                }
                else -> {
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    override fun onPause() {
        // Passing only the listener removes all three sensor registrations at once; onResume adds
        // them back.
        sensorManager.unregisterListener(sensorEventListener)
        super.onPause()
    }
}
