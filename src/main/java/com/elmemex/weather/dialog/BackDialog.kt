/*
 * A confirm-before-exit dialog bound to one activity.
 */
package com.elmemex.weather.dialog

import android.app.Activity
import android.app.AlertDialog
import com.elmemex.weather.R

/**
 * Asks before leaving: "yes" finishes the activity, "no" stays.
 */
class BackDialog(private val activity: Activity) {
    /**
     * Returns the dialog already shown, so the caller can dismiss it. The "no" button has no
     * listener and only closes the dialog.
     */
    fun show(): AlertDialog = AlertDialog.Builder(activity)
        .setMessage(R.string.exitTips)
        .setPositiveButton(R.string.yes) { _, _ -> activity.finish() }
        .setNegativeButton(R.string.no, null)
        .show()
}
