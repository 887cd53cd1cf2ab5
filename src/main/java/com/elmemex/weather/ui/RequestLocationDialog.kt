/*
 * An explanation dialog that leads into the runtime request for location permission. The dialog is
 * built on the constructor's activity, while requestPermissions targets the activity passed in,
 * and that activity receives the result.
 */
package com.elmemex.weather.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.elmemex.weather.R

/**
 * Explains why the city is located, then asks for location; the answer comes to the activity's
 * onRequestPermissionsResult with the given request code.
 */
class RequestLocationDialog(private val context: Activity) {

    fun requestAction(activity: Activity, requestCode: Int) {
        // Declining closes the dialog without asking for permission, so no
        // onRequestPermissionsResult follows.
        AlertDialog.Builder(context)
            .setMessage(R.string.locationRequest)
            .setPositiveButton(R.string.yes) { _, _ ->
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    requestCode
                )
            }
            .setNegativeButton(R.string.no, null)
            .show()
    }
}
