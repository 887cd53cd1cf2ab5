/*
 * Loops over idle, dialog and next-activity steps until no new activity starts. Only then does it
 * lay out and draw the last screen at a fixed 1080 by 1920 size.
 */
package com.sr.cejuyiczclds

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's start command (not part of the test run): starts the launcher activity from the
 * manifest as Android does, grants location when asked, agrees to the agreement on first start,
 * follows each screen the app opens, then prints the screen reached and its texts and saves
 * target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        // Both location permissions are granted up front so no permission prompt stops the walk.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher class is loaded by name from the manifest's launch intent, so the walk
        // starts wherever the manifest points.
        var screen: Activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch)
            .setup().get()
        while (true) {
            // Two seconds of looper time lets delayed starts, such as a splash timer, fire.
            idle(2000)
            // Clicks yes on the latest dialog if it is showing; a missing dialog, a hidden dialog
            // or a dialog without that view is skipped by the safe calls.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.yes)?.performClick()
            // Ends when no further activity was started, leaving screen at the last one reached.
            screen = nextActivity() ?: break
        }
        val root = screen.window.decorView
        println("Reached ${screen.javaClass.name}")
        texts(root).forEach { println("  $it") }
        // The decor view is measured and laid out at exactly 1080 by 1920 before drawing, so the
        // bitmap and the view have the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The target directory must already exist relative to the working directory, or
        // outputStream throws.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
    }
}
