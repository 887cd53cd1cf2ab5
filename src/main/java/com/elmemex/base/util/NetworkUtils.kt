/*
 * Reads the active network's state and gives false when there is no active network.
 */
package com.elmemex.base.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    private fun info(context: Context) =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

    /**
     * activeNetworkInfo is null with no network, so the null-safe call falls through to false.
     */
    fun isAvailable(context: Context) = info(context)?.isAvailable == true

    fun isConnected(context: Context) = info(context)?.isConnected == true
}
