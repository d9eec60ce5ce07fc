/*
 * Covers the launch flow: SplashActivity's consent dialog and its links, the agree and refuse
 * branches, the splash ad, and MainActivity's tabs and back-key exit. The consent answer is stored
 * through SPUtil under "one"/"one_key", "1" for agreed and "0" for refused, and the tests read it
 * back. They then follow the started activities with started() and next() from Screens. The ad
 * branch is switched by the "contrast.ad" and "ttad.result" system properties, which adsOff clears
 * after every test so they cannot carry over.
 */
package com.seltarel.office

import android.app.Dialog
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.seltarel.lib_base.LibBaseFragment
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.office.activitys.GuidanceActivity
import com.seltarel.office.activitys.PrivacyActivity
import com.seltarel.office.activitys.SplashActivity
import com.seltarel.office.fragments.CreationFragment
import com.seltarel.office.fragments.HomeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest : Screens() {
    @After
    fun adsOff() {
        System.clearProperty("contrast.ad")
        System.clearProperty("ttad.result")
    }

    private fun consent(): Dialog {
        launch(SplashActivity::class.java)
        // The dialog must actually be showing, not merely be the last one created.
        return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
    }

    @Test
    fun firstLaunchShowsTheConsentDialogUntilItIsAnswered() {
        val first = consent()
        assertTrue(first.findViewById<TextView>(R.id.content)!!.text.contains("《用户协议》"))
        // With no answer stored, a second launch builds a new dialog instead of reusing the first.
        assertNotSame(first, consent())
    }

    @Test
    fun agreeingLeadsThroughTheGuideAndLaterLaunchesGoStraightToMain() {
        val splash = launch(SplashActivity::class.java)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok_click)!!.performClick()
        assertEquals("1", SPUtil.getString(app, "one", "one_key"))
        // The splash container hides some time after agreeing, so it is polled rather than
        // asserted once.
        waitFor("the splash to hide") { !splash.shown(R.id.splashContainer) }
        // Agreeing also stores "1" under the "command" preference, apart from the consent flag.
        assertEquals("1", SPUtil.getString(app, "command", "command_key"))
        next(GuidanceActivity::class.java).tap(R.id.startClick)
        started(MainActivity::class.java)

        launch(SplashActivity::class.java)
        // Once the user has agreed, a relaunch shows no consent dialog and goes straight to
        // MainActivity without the guide.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        started(MainActivity::class.java)
    }

    @Test
    fun theConsentLinksOpenTheAgreementAndThePolicy() {
        val text = consent().findViewById<TextView>(R.id.content)!!.text as Spanned
        // Each link text maps to the "id" extra that PrivacyActivity receives: 1 for the agreement
        // and 0 for the policy.
        for ((link, id) in listOf("《用户协议》" to 1, "《隐私政策》" to 0)) {
            val at = text.indexOf(link)
            // single() requires exactly one clickable span over the link text; the click is fired
            // directly with a throwaway view.
            text.getSpans(at, at + link.length, ClickableSpan::class.java).single().onClick(View(app))
            assertEquals(id, started(PrivacyActivity::class.java).getIntExtra("id", -1))
        }
    }

    @Test
    fun refusingMovesOnButGatesFeaturesAndAsksAgainNextLaunch() {
        consent().findViewById<View>(R.id.no_click)!!.performClick()
        assertEquals("0", SPUtil.getString(app, "one", "one_key"))
        assertEquals("您不同意用户协议与隐私政策，部分功能无法使用", toast())
        // Refusing still moves on to the guide; only the features are gated.
        started(GuidanceActivity::class.java)
        launch(MainActivity::class.java).tap(R.id.inputClick)
        assertEquals("您不同意用户协议与隐私政策，部分功能无法使用", toast())
        // The refusal is not final: the next launch asks again.
        assertTrue(consent().isShowing)
    }

    @Test
    fun theSplashAdShowsAndItsCountdownOrSkipMovesOn() {
        System.setProperty("contrast.ad", "true")
        SPUtil.save(app, "one", "one_key", "1")
        // Marks the first run as done, so after the ad the splash goes to MainActivity instead of
        // GuidanceActivity.
        app.getSharedPreferences("FirstRun", 0).edit().putBoolean("First", false).commit()
        val splash = launch(SplashActivity::class.java)
        val container = splash.findViewById<FrameLayout>(R.id.splashContainer)!!
        // The ad view is added into the splash container once it has loaded, so one child means it
        // is showing.
        waitFor("the ad") { container.childCount == 1 }
        started(MainActivity::class.java)

        val again = launch(SplashActivity::class.java)
        waitFor("the ad") { again.findViewById<FrameLayout>(R.id.splashContainer)!!.childCount == 1 }
        // The skip control is the second child of the ad's own FrameLayout.
        val skip = (again.findViewById<FrameLayout>(R.id.splashContainer)!!.getChildAt(0) as FrameLayout).getChildAt(1)
        skip.performClick()
        assertTrue(again.isFinishing)
    }

    @Test
    fun anAdErrorMovesOnToTheNextScreen() {
        System.setProperty("contrast.ad", "true")
        // When the ad request answers with an error, the splash moves on without an ad. FirstRun
        // is not set here, so the next screen is the guide.
        System.setProperty("ttad.result", "error")
        SPUtil.save(app, "one", "one_key", "1")
        launch(SplashActivity::class.java)
        started(GuidanceActivity::class.java)
    }

    @Test
    fun mainTabsKeepTheirPagesAndBackTwiceWithinThreeSecondsCloses() {
        val main = launch(MainActivity::class.java)
        val pages = { main.supportFragmentManager.fragments.filterIsInstance<LibBaseFragment>() }
        // Only the home page exists at start; the other tabs' fragments are added on their first
        // tap.
        val home = pages().single() as HomeFragment
        main.tap(R.id.excelRb)
        assertTrue(pages().last() is CreationFragment)
        assertTrue(home.isHidden)
        main.tap(R.id.pptRb)
        // Returning to the first tab shows the same HomeFragment instance again instead of a new
        // one.
        assertSame(home, pages().first())
        assertFalse(home.isHidden)
        main.tap(R.id.mineRb)
        assertNotNull(main.findViewById<View>(R.id.loginClick))

        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals(main.getString(R.string.zaianyici), toast())
        // Moves the main looper's clock past three seconds, so the first press no longer counts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100))
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertFalse(main.isFinishing)
        // A second press inside the window finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(main.isFinishing)
    }
}
