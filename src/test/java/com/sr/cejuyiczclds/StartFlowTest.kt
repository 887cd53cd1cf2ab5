/*
 * Checks the start sequence from SplashActivity_APP through the agreement to HomeActivity. launch
 * optionally grants fine location and starts the splash. With the permission, the splash waits out
 * its delay and opens AgreementActivity; without it, it asks first and moves on whatever the
 * answer. The agreement dialog's yes opens home and is remembered for later starts, while no
 * closes the agreement and is not remembered. Clickable spans in the agreement text open the two
 * asset pages in WebViewActivity.
 */
package com.sr.cejuyiczclds

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.elmemex.app.SplashActivity_APP
import com.elmemex.base.AgreementActivity
import com.elmemex.base.WebViewActivity
import com.sr.cejuyiczclds.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView

class StartFlowTest : AppTest() {

    private fun launch(granted: Boolean): Activity {
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        return Robolectric.buildActivity(SplashActivity_APP::class.java).setup().get()
    }

    /**
     * Returns the latest dialog and fails at once if it is not showing.
     */
    private fun agreementDialog() = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }

    @Test
    fun firstStartAgreedOpensHomeAndLaterStartsSkipTheAgreement() {
        val splash = launch(granted = true)
        // Nothing starts immediately. After a second of looper time the splash has finished and
        // started the agreement.
        assertNull(shadowOf(app).peekNextStartedActivity())
        idle(1000)
        assertTrue(splash.isFinishing)
        val agreement = nextActivity() as AgreementActivity
        val text = agreementDialog().findViewById<TextView>(R.id.agreementContent).text.toString()
        // The agreement text must contain both the app name and the privacy-policy title.
        assertTrue(text, text.contains(app.getString(R.string.app_name)) && text.contains("《隐私政策》"))
        agreementDialog().findViewById<View>(R.id.yes).performClick()
        assertTrue(nextActivity() is HomeActivity)
        assertTrue(agreement.isFinishing)

        // With the agreement already accepted, the second start goes straight to home after the
        // same delay.
        launch(granted = true)
        idle(1000)
        assertTrue(nextActivity() is HomeActivity)
    }

    @Test
    fun permissionAnswerMovesOnAndDisagreeClosesWithoutStoring() {
        val splash = launch(granted = false)
        // Without the permission, the splash requests exactly one permission, fine location.
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions.single())
        // Cleared so the activity checked next is the one started by the answer.
        shadowOf(app).clearNextStartedActivities()
        // A denial still leads on to the agreement.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val agreement = nextActivity() as AgreementActivity
        agreementDialog().findViewById<View>(R.id.no).performClick()
        assertTrue(agreement.isFinishing)
        // Disagreeing starts nothing. Since nothing was stored, the next start shows the agreement
        // again.
        assertNull(shadowOf(app).peekNextStartedActivity())

        launch(granted = true)
        idle(1000)
        assertTrue(nextActivity() is AgreementActivity)
    }

    @Test
    fun agreementLinksOpenTheTwoPages() {
        launch(granted = true)
        idle(1000)
        // Only the agreement's dialog is needed, not the activity itself.
        nextActivity()
        val content = agreementDialog().findViewById<TextView>(R.id.agreementContent)
        val spans = (content.text as android.text.Spanned).let {
            // Spans are taken in text order; the expected list below relies on the user agreement
            // coming before the privacy policy.
            it.getSpans(0, it.length, android.text.style.ClickableSpan::class.java)
        }
        val pages = spans.map { span ->
            span.onClick(content)
            val page = nextActivity() as WebViewActivity
            shadowOf(page.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl to
                page.findViewById<TextView>(R.id.titleText).text.toString()
        }
        assertEquals(
            listOf(
                "file:///android_asset/user_agreement.html" to app.getString(R.string.userAgreement),
                "file:///android_asset/privacy_policy.html" to app.getString(R.string.privacyPolicy)
            ), pages
        )
        // The bundled privacy policy must mention the location permission.
        assertTrue(app.assets.open("privacy_policy.html").bufferedReader().readText().contains("定位权限"))
    }
}
