// Stand-in for XXPermissions (not served): checks and requests Android runtime permissions
// through the activity's result registry, and hands the real answer to the callback.
package com.hjq.permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

fun interface OnPermissionCallback {
    fun onGranted(permissions: List<String>, all: Boolean)

    fun onDenied(permissions: List<String>, never: Boolean) {}
}

class XXPermissions private constructor(private val activity: ComponentActivity) {

    private val permissions = ArrayList<String>()

    companion object {
        private var requests = 0

        fun with(activity: ComponentActivity) = XXPermissions(activity)

        fun with(fragment: Fragment) = XXPermissions(fragment.requireActivity())

        fun isGranted(context: Context, vararg permissions: String) = isGranted(context, permissions.toList())

        fun isGranted(context: Context, permissions: List<String>) = permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun permission(vararg permissions: String) = apply { this.permissions += permissions }

    fun permission(permissions: List<String>) = apply { this.permissions += permissions }

    fun request(callback: OnPermissionCallback) {
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "xxpermissions_${requests++}", ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            val granted = permissions.filter { result[it] == true || isGranted(activity, it) }
            val denied = permissions - granted.toSet()
            if (granted.isNotEmpty()) callback.onGranted(granted, denied.isEmpty())
            // never is always false here, whereas XXPermissions passes true when a permission is
            // denied for good and the user chose not to be asked again.
            if (denied.isNotEmpty()) callback.onDenied(denied, false)
        }
        launcher.launch(permissions.toTypedArray())
    }
}
