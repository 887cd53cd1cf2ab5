/*
 * Keeps the running Application in a static field, set once in onCreate.
 */
package com.elmemex.base

import android.app.Application

class BaseApplication : Application() {

    companion object {
        lateinit var application: Application
    }

    override fun onCreate() {
        super.onCreate()
        application = this
    }
}
