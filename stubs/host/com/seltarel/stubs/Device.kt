// Device stand-in: runs the app under Robolectric as a phone would, for the start command
// (stubs/start). It starts the stand-in server, lets Robolectric create the Application, launches
// the manifest's launcher activity, then reads a user's actions from standard input, one a line:
//   tap <id name or text>     click a view of the top screen (or its dialog), or a link in a text;
//                             a view with no text is found by its content description
//   type <id name> <text>     put text into a view
//   item <list id name> <N>   tap row N (from 0) of a RecyclerView
//   back                      press the back key
//   wait <ms>                 let that much time pass
//   grant | deny              answer the last permission request
//   pick [file]               choose a local file in the document or picture picker; none cancels
//   open <activity> [k=v ...] start a screen of the app that no other screen opens, with extras
// After each action it prints the screen: the top activity, any dialog, the visible views with id
// names and texts, the last toast, and the activities and outside intents started, with extras.
// The app's data (its preferences and files) is kept in target/device-data from one run to the next.
package com.seltarel.stubs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(org.robolectric.RobolectricTestRunner::class)
class Device {
    companion object {
        @JvmStatic
        @BeforeClass
        fun server() {
            StubServer.start()
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private var lastToast: String? = null
    private var outside: Intent? = null
    private val top get() = stack.last().get()

    @Test
    fun run() {
        val saved = File("target/device-data")
        if (saved.isDirectory) saved.copyRecursively(app.dataDir, overwrite = true)
        val launcher = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0)
        open(Intent(Intent.ACTION_MAIN).setClassName(app, launcher.first().activityInfo.name))
        settle(300)
        print("start")
        for (line in System.`in`.bufferedReader().lineSequence().map { it.trim() }.filter { it.isNotEmpty() }) {
            if (stack.isEmpty()) break
            try {
                act(line)
            } catch (e: Throwable) {
                println("! $line: $e")
            }
            settle(300)
            print(line)
        }
        saved.deleteRecursively()
        app.dataDir.copyRecursively(saved, overwrite = true)
    }

    private fun act(line: String) {
        val words = line.split(Regex("\\s+"), 3)
        when (words[0]) {
            "tap" -> tap(line.substringAfter(' ').trim())
            "type" -> (find(words[1]) as TextView).text = words.getOrElse(2) { "" }
            "item" -> {
                val list = find(words[1]) as RecyclerView
                val n = words[2].toInt()
                list.scrollToPosition(n)
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
                list.layout(0, 0, list.measuredWidth, list.measuredHeight)
                list.findViewHolderForAdapterPosition(n)!!.itemView.performClick()
            }
            "back" -> {
                val dialog = dialog()
                if (dialog != null) dialog.onBackPressed() else {
                    top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                    top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
                }
            }
            "wait" -> settle(words[1].toLong())
            "recreate" -> stack.last().recreate()
            "grant", "deny" -> {
                val request = shadowOf(top).lastRequestedPermission ?: error("no permission request")
                val granted = words[0] == "grant"
                if (granted) shadowOf(app).grantPermissions(*request.requestedPermissions)
                else shadowOf(app).denyPermissions(*request.requestedPermissions)
                val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { result })
            }
            "pick" -> pick(words.getOrNull(1)?.let { File(line.substringAfter(' ').trim()).absoluteFile })
            "open" -> {
                val intent = Intent().setClassName(app, app.packageName + words[1].removePrefix(app.packageName))
                words.getOrNull(2)?.split(" ")?.forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=')) }
                top.startActivity(intent)
            }
            else -> error("unknown action")
        }
    }

    private fun pick(file: File?) {
        val asked = outside ?: error("no picker open")
        outside = null
        if (asked.component?.className?.startsWith("com.luck.picture") == true) {
            val listener = PictureSelectionConfig.listener ?: error("no picture listener")
            if (file == null) listener.onCancel() else listener.onResult(listOf(LocalMedia().apply {
                path = file.path
                realPath = file.path
                cutPath = file.path
                isCut = true
            }))
        } else if (file == null) {
            shadowOf(top).receiveResult(asked, Activity.RESULT_CANCELED, null)
        } else {
            shadowOf(top).receiveResult(asked, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    private fun tap(target: String) {
        var view = findOrNull(target)
        // A label inside a tab or row: the click goes to the clickable view that holds it.
        while (view != null && !view.isClickable && view.parent is View) view = view.parent as View
        if (view != null) {
            view.performClick()
            return
        }
        for (text in views(roots()).filterIsInstance<TextView>()) {
            val spanned = text.text as? Spanned ?: continue
            val at = spanned.indexOf(target)
            if (at < 0) continue
            spanned.getSpans(at, at + target.length, ClickableSpan::class.java).firstOrNull()?.let {
                it.onClick(text)
                return
            }
        }
        error("no view $target")
    }

    private fun find(target: String): View = findOrNull(target) ?: error("no view $target")

    private fun findOrNull(target: String): View? = views(roots()).firstOrNull {
        it.isShown && (idName(it) == target || (it as? TextView)?.text?.toString() == target ||
            it !is TextView && it.contentDescription?.toString() == target)
    }

    /** The last dialog showing over the top activity. */
    private fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull {
        var context = it.context
        while (context is android.content.ContextWrapper && context !is Activity) context = context.baseContext
        it.isShowing && context === top
    }

    private fun roots(): List<View> = listOfNotNull(dialog()?.window?.decorView, top.window.decorView)

    private fun views(roots: List<View>): List<View> {
        val all = ArrayList<View>()
        fun walk(v: View) {
            all.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        roots.forEach { walk(it) }
        return all
    }

    private fun idName(v: View): String? =
        if (v.id == View.NO_ID || v.id ushr 24 != 0x7f || v.id == androidx.appcompat.R.id.action_bar_root) null
        else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    /** Real time and the main looper's clock run on together, so IO threads and timers both move. */
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            follow()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end && stack.isNotEmpty())
    }

    /** Starts the app's activities that were asked for, and closes the finished ones. */
    private fun follow() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            if (intent.component?.className?.startsWith(app.packageName) == true) open(intent) else {
                if (intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS) outside = intent
                println("  -> outside: ${describe(intent)}")
            }
        }
        val finished = stack.filter { it.get().isFinishing }
        if (finished.isEmpty()) return
        val wasTop = stack.last()
        for (c in finished) {
            c.pause().stop().destroy()
            stack.remove(c)
        }
        if (stack.isNotEmpty() && wasTop in finished) stack.last().restart().resume()
    }

    private fun open(intent: Intent) {
        println("  -> started: ${describe(intent)}")
        stack.lastOrNull()?.pause()?.stop()
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack.add(Robolectric.buildActivity(type, intent).setup())
    }

    private fun describe(intent: Intent): String {
        val extras = intent.extras?.keySet()?.joinToString {
            val value = intent.extras!!.get(it)
            "$it=" + if (value is Array<*>) value.joinToString(",", "[", "]") else value
        }
        return (intent.component?.className ?: intent.action ?: intent.toString()) +
            (intent.type?.let { " type=$it" } ?: "") + (if (extras.isNullOrEmpty()) "" else " {$extras}")
    }

    private fun print(action: String) {
        println("== after: $action")
        if (stack.isEmpty()) {
            println("(app closed)")
            return
        }
        println("activity: ${top.javaClass.name}")
        dialog()?.let { d ->
            println("dialog:")
            views(listOf(d.window!!.decorView)).filter { it.isShown }.forEach { line(it)?.let { l -> println("  $l") } }
        }
        println("views:")
        views(listOf(top.window.decorView)).filter { it.isShown }.forEach { line(it)?.let { l -> println("  $l") } }
        val toast = ShadowToast.getTextOfLatestToast()
        if (toast != null && (toast != lastToast || ShadowToast.shownToastCount() > 0)) println("toast: $toast")
        lastToast = toast
        ShadowToast.reset()
    }

    private fun line(v: View): String? {
        val id = idName(v)
        val text = ((v as? TextView)?.text ?: v.contentDescription)?.toString()?.takeIf { it.isNotEmpty() }
        val extra = when (v) {
            is CompoundButton -> if (v.isChecked) " [checked]" else " [ ]"
            is EditText -> if (text == null) " (empty)" else ""
            is RecyclerView -> " (${v.adapter?.itemCount ?: 0} items)"
            is WebView -> " url=${shadowOf(v).lastLoadedUrl}"
            is VideoView -> " video=${shadowOf(v).videoURIString} " + if (v.isPlaying) "playing" else "stopped"
            else -> ""
        }
        if (id == null && text == null && v !is VideoView) return null
        return "${v.javaClass.simpleName}" + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: "") + extra
    }
}
