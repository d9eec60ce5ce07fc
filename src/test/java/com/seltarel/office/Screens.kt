package com.seltarel.office

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.office.utils.PermissionUtils
import com.seltarel.stubs.StubServer
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Helpers the tests share: the stand-in server, and driving screens as the app starts them. */
abstract class Screens {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StubServer.start()
        }
    }

    val app: App get() = RuntimeEnvironment.getApplication() as App

    /** Runs the main looper, letting IO threads work, until the check holds. */
    fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (check()) return
            Thread.sleep(20)
        }
        assertTrue("timed out waiting for $what", check())
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** The activity started next, which must be of this type, started for real. */
    fun <T : Activity> next(type: Class<T>): T = launch(type, started(type))

    fun started(type: Class<*>): Intent {
        var intent: Intent? = null
        waitFor("${type.simpleName} to start") {
            intent = shadowOf(app).nextStartedActivity ?: intent
            intent?.component?.className == type.name
        }
        return intent!!
    }

    /** The consent given and storage granted, as after a first launch that agreed. */
    fun agreed() {
        SPUtil.save(app, "one", "one_key", "1")
        shadowOf(app).grantPermissions(*PermissionUtils.mPermission)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun waitForToast(text: String) = waitFor("toast $text") { toast() == text }

    fun Activity.tap(id: Int) {
        assertTrue(findViewById<View>(id)!!.performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun Activity.type(id: Int, text: String) {
        findViewById<TextView>(id)!!.text = text
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id)!!.text.toString()

    fun Activity.shown(id: Int): Boolean = findViewById<View>(id)!!.isShown
}
