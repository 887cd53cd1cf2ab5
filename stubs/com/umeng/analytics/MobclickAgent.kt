// Stand-in for Umeng's analytics SDK (not served): events go to the log instead of a server.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    @JvmStatic
    fun onEvent(context: Context, eventId: String) {
        Log.i("MobclickAgent", "event $eventId")
    }

    @JvmStatic
    fun onResume(context: Context) {
        Log.i("MobclickAgent", "resume ${context.javaClass.simpleName}")
    }
}
