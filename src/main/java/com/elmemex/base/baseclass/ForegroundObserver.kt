/*
 * One process-wide flag, shared by every screen; it starts true.
 */
package com.elmemex.base.baseclass

/**
 * Whether coming back to the foreground may show an ad; cleared while a system dialog (a
 * permission request) takes the screen.
 */
object ForegroundObserver {
    var isShowAd = true
}
