package com.seltarel.office

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.seltarel.stubs.StubServer
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Helpers the tests share: the stand-in server, and driving screens as the app starts them. */
abstract class Screens {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StubServer.start()
        }

        /** Runs the main looper, letting IO threads work, until the check holds. */
        fun waitFor(what: String, millis: Long = 10000, check: () -> Boolean) {
            val end = System.currentTimeMillis() + millis
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                if (check()) return
                Thread.sleep(20)
            }
            assertTrue("timed out waiting for $what", check())
        }

        /** Lets the main looper's clock run on, as a user waits. */
        fun pass(millis: Long) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis))
        }

        fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(type, intent).setup().get()

        /** The activity that `from` started last, started for real. */
        fun <T : Activity> next(from: Activity, type: Class<T>): T {
            var started: Intent? = null
            waitFor("${type.simpleName} to start") {
                started = shadowOf(from).peekNextStartedActivity() ?: shadowOf(from.application).peekNextStartedActivity()
                started?.component?.className == type.name
            }
            shadowOf(from).nextStartedActivity
            return launch(type, started)
        }

        fun toast(): String? = ShadowToast.getTextOfLatestToast()

        fun Activity.tap(id: Int) {
            assertTrue(findViewById<View>(id).performClick())
            shadowOf(Looper.getMainLooper()).idle()
        }

        fun Activity.type(id: Int, text: String) {
            findViewById<TextView>(id).text = text
        }
    }
}
