/*
 * Logs everything under the single tag "elmemex".
 */
package com.elmemex.base.util

import android.util.Log

object LogUtils {
    private const val TAG = "elmemex"

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}

/**
 * The arguments are joined with spaces; iLog("a", 1, null) logs "a 1 null".
 */
fun iLog(vararg msg: Any?) {
    Log.i("elmemex", msg.joinToString(" "))
}

fun eLog(vararg msg: Any?) {
    Log.e("elmemex", msg.joinToString(" "))
}
