/*
 * Reads string meta-data from the app's own manifest entry.
 */
package com.elmemex.base.util

import android.content.Context
import android.content.pm.PackageManager

object PackageUtils {
    /** The manifest's application meta-data under key, or "" when it has none. */
    fun getAppMetaData(context: Context, key: String): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(key) ?: ""
}
