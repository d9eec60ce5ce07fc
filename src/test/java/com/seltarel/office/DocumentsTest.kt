/*
 * Exercises the app's office-document paths under Robolectric: home template cards, each tab's
 * new-document button, the file import picker and the my-files screen. Each path is judged by the
 * WebActivity it starts (its title and loaded URL) or by the toast it leaves. The card and
 * createButton helpers tap a tab and then search the visible fragment, so they need an activity
 * that is already launched. Consent is stored through SPUtil under "one"/"one_key", and agreed()
 * also grants storage. Failure paths are forced by the "stub.documents" system property, which
 * documentServiceUp clears after every test.
 */
package com.seltarel.office

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.office.activitys.DocumentActivity
import com.seltarel.office.activitys.WebActivity
import com.seltarel.office.cons.Constants
import com.seltarel.office.utils.MathUtils
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DocumentsTest : Screens() {
    /**
     * Expected text of the toast shown once the user has refused the agreement; it is compared
     * verbatim with toast().
     */
    private val refused = "您不同意用户协议与隐私政策，部分功能无法使用"

    @After
    fun documentServiceUp() {
        System.clearProperty("stub.documents")
    }

    /** With the document service down, the click's loading dialog goes, a toast says so and nothing opens. */
    private fun failsPlainly(click: () -> Unit) {
        // Setting this property is what turns the document requests into failures here. It stays
        // set until documentServiceUp clears it, so each test calls this helper only after its
        // success checks.
        System.setProperty("stub.documents", "down")
        // The reset comes first so that the awaited toast is the one from this click and not a
        // leftover with the same text.
        ShadowToast.reset()
        click()
        waitForToast("请求失败，请稍候再试")
        // This polls instead of asserting once, because the dialog goes away only after the failed
        // request comes back.
        waitFor("the loading dialog to go") { !ShadowDialog.getLatestDialog().isShowing }
        // The sequence drains every started intent, since generateSequence stops at the first
        // null, and none may be the editor. Other starts, such as permission requests, are
        // allowed.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == WebActivity::class.java.name })
    }

    private fun MainActivity.card(tab: Int, position: Int): View {
        tap(tab)
        // Tabs are switched by hiding fragments, so several may be attached at once; the first
        // visible one holding the id is the current tab's page.
        val list = supportFragmentManager.fragments.first { it.isVisible && it.view?.findViewById<View>(R.id.recyclerView) != null }
            .requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Only bound rows have a holder, so the position must be inside the laid-out part of the
        // list; otherwise !! fails the test.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun MainActivity.createButton(tab: Int): View {
        tap(tab)
        return supportFragmentManager.fragments.first { it.isVisible && it.view?.findViewById<View>(R.id.createClick) != null }
            .requireView().findViewById(R.id.createClick)
    }

    /**
     * Starts the next WebActivity for real and returns its title text paired with the last URL its
     * WebView loaded.
     */
    private fun editor(): Pair<String, String> {
        val web = next(WebActivity::class.java)
        return web.text(R.id.titleTv) to shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl
    }

    @Test
    fun templateCardsOpenTheEditorForTheirFile() {
        // Consent is given but storage is not granted, so the first click must ask for permission
        // instead of opening the file.
        SPUtil.save(app, "one", "one_key", "1")
        val main = launch(MainActivity::class.java)
        val card = main.card(R.id.pptRb, 1)
        assertEquals("年终总结", card.findViewById<android.widget.TextView>(R.id.adapterTitle).text)
        card.performClick()
        // Robolectric records the permission request as a started intent carrying this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).nextStartedActivity.action)

        // Once agreed() has granted the permissions, the same card opens the editor.
        agreed()
        card.performClick()
        val (title, url) = editor()
        assertEquals("年终总结.pptx", title)
        // Path segments stay unescaped in the URL, and the MathUtils device id is appended as
        // _w_userid.
        assertTrue(url, url.contains("/public/ppt/首页模板/年终总结.pptx?_w_userid=" + MathUtils.getDeviceId(app)))
        main.card(R.id.excelRb, 2).performClick()
        assertEquals("公司采购报价单.xlsx" to true, editor().let { it.first to it.second.contains("/public/Excel/首页精选/公司采购报价单.xlsx") })
        main.card(R.id.wordRb, 2).performClick()
        assertEquals("苗木买卖合同.doc" to true, editor().let { it.first to it.second.contains("/public/word_muban/买卖购销/苗木买卖合同.doc") })
        // The failure checks run last, because failsPlainly leaves the service down for the rest
        // of the test.
        for (tab in listOf(R.id.pptRb, R.id.excelRb, R.id.wordRb)) failsPlainly { main.card(tab, 0).performClick() }
    }

    @Test
    fun eachTabsNewButtonOpensItsBlankDocument() {
        agreed()
        val main = launch(MainActivity::class.java)
        for ((tab, blank) in listOf(R.id.pptRb to ("新建ppt" to "public/ppt_empty.pptx"),
                R.id.excelRb to ("新建Excel" to "public/xlsx_empty.xlsx"), R.id.wordRb to ("新建word" to "public/doc_empty.docx"))) {
            main.createButton(tab).performClick()
            val (title, url) = editor()
            assertEquals(blank.first, title)
            assertTrue(url, url.contains("/weboffice/" + blank.second))
        }
        for (tab in listOf(R.id.pptRb, R.id.excelRb, R.id.wordRb)) failsPlainly { main.createButton(tab).performClick() }
    }

    @Test
    fun afterRefusingTemplatesAndNewDocumentsAnswerTheConsentToast() {
        // Stores a refusal and grants no permissions.
        SPUtil.save(app, "one", "one_key", "0")
        val main = launch(MainActivity::class.java)
        for (tab in listOf(R.id.pptRb, R.id.excelRb, R.id.wordRb)) {
            main.card(tab, 0).performClick()
            assertEquals(refused, toast())
            // The reset between the two clicks keeps the second assertion from passing on the
            // card's toast.
            org.robolectric.shadows.ShadowToast.reset()
            main.createButton(tab).performClick()
            assertEquals(refused, toast())
        }
        main.tap(R.id.mineRb)
        main.tap(R.id.fileClick)
        assertEquals(refused, toast())
        // None of the refused actions may have started any activity, not even a permission
        // request.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    private fun pick(main: MainActivity, file: File?) {
        main.tap(R.id.inputClick)
        val picker = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        if (file == null) shadowOf(main).receiveResult(picker, Activity.RESULT_CANCELED, null)
        else shadowOf(main).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun importingUploadsAnOfficeFileAndOpensItAndRefusesOthers() {
        agreed()
        val main = launch(MainActivity::class.java)
        val dir = File(app.cacheDir, "docs").apply { mkdirs() }
        // A non-office extension is refused with a toast before anything is uploaded.
        pick(main, File(dir, "notes.txt").apply { writeText("x") })
        assertEquals("请选择办公文件", toast())
        pick(main, null)
        assertEquals("请选择文件", toast())

        val docx = File(dir, "report.docx").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        pick(main, docx)
        val key = "user/" + MathUtils.getDeviceId(app) + "/report.docx"
        val (title, url) = editor()
        assertEquals("report.docx", title)
        assertTrue(url, url.contains("/weboffice/$key"))
        // The listing under the prefix holds exactly the imported key, so one import makes one
        // upload.
        assertEquals(listOf(key), App.ossClouds!!.obtainList("user/" + MathUtils.getDeviceId(app)))
        // The same file picked again with the service down must fail without reopening the editor.
        failsPlainly { pick(main, docx) }
    }

    @Test
    fun myFilesListsDownloadsAndDeletesTheUsersOfficeFiles() {
        agreed()
        val prefix = "user/" + MathUtils.getDeviceId(app)
        val bytes = "plan".toByteArray()
        // Seeds two files directly through App.ossClouds; upLoading reports success as a boolean.
        assertTrue(App.ossClouds!!.upLoading("$prefix/plan.xlsx", bytes))
        assertTrue(App.ossClouds!!.upLoading("$prefix/readme.txt", bytes))
        val files = launch(DocumentActivity::class.java)
        val list = files.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Only one row is shown, so the screen leaves out non-office names such as readme.txt.
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("plan.xlsx", row.findViewById<android.widget.TextView>(R.id.item_name).text)

        // The download folder is created here, so the test does not depend on the app creating it.
        File(Constants.outPutPath).mkdirs()
        row.findViewById<View>(R.id.edit_click).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.download_click)!!.performClick()
        // The toast naming the output folder marks the end of the download, which is polled
        // because it finishes later.
        waitFor("the download") { toast() == "已保存至" + Constants.outPutPath }
        assertArrayEquals(bytes, File(Constants.outPutPath, "plan.xlsx").readBytes())

        row.findViewById<View>(R.id.edit_click).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.delete_click)!!.performClick()
        // Deleting the only row brings up the empty-state layout, and the server keeps only
        // readme.txt.
        assertTrue(files.shown(R.id.nullLayout))
        assertEquals(listOf("$prefix/readme.txt"), App.ossClouds!!.obtainList(prefix))
    }
}
