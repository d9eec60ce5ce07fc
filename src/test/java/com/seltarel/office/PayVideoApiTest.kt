/*
 * Tests payment, the course video screens and the Api client directly. The screen tests launch
 * their activities and poll with waitFor, because answers arrive after the call returns. The API
 * tests go through call(), which hands an Answer to one Api method as its IBaseRequestImp and
 * waits until that method delivers a value or an error. Errors arrive as "<code> <message>", so
 * the assertions compare that joined string. Within a test each call builds on earlier ones
 * (register before login, login before mineData), so the written order matters.
 */
package com.seltarel.office

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.CheckBox
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alipay.sdk.app.PayTask
import com.google.gson.JsonParser
import com.seltarel.lib_base.funinterfaces.IBaseRequestImp
import com.seltarel.lib_base.net.BaseBack
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.office.activitys.PayActivity
import com.seltarel.office.activitys.PayProtocolActivity
import com.seltarel.office.activitys.VideoActivity
import com.seltarel.office.activitys.VideoDetailActivity
import com.seltarel.office.beans.PlayDetailBean
import com.seltarel.office.fragments.VideoFragment
import com.seltarel.office.net.Api
import com.seltarel.office.net.MD5
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.TreeMap

@RunWith(RobolectricTestRunner::class)
class PayVideoApiTest : Screens() {
    @Test
    fun payOpensItsProtocolAndOnlyA9000AnswerCountsAsPaid() {
        // The test starts unpaid, so a change to "1" can only come from the payment below.
        SPUtil.save(app, "pay_status", "pay_status_key", "0")
        val pay = launch(PayActivity::class.java)
        pay.tap(R.id.topayClick)
        started(PayProtocolActivity::class.java)
        // With no queued answer, the payment is reported as failed and the stored status stays
        // "0".
        pay.tap(R.id.toPayClick)
        waitForToast("支付失败")
        assertEquals("0", SPUtil.getString(app, "pay_status", "pay_status_key"))
        // Queues the result status for the next PayTask call; the app treats this answer as
        // success.
        PayTask.answerNextPay("9000")
        pay.tap(R.id.toPayClick)
        waitForToast("支付成功")
        assertEquals("1", SPUtil.getString(app, "pay_status", "pay_status_key"))
    }

    @Test
    fun courseVideoListsTheMaterialsPlaysTheTappedOneAndTogglesFullScreen() {
        val video = launch(VideoActivity::class.java, Intent().putExtra("broatcastId", "101"))
        // The learner count is digits followed directly by the literal text, with no space between
        // them.
        assertTrue(Regex("\\d+people have studied").matches(video.text(R.id.numberTv)))
        val pager = video.findViewById<ViewPager2>(R.id.viewPager2)!!
        // Moving to page 1 brings up the contents fragment, whose view is then waited for.
        pager.currentItem = 1
        waitFor("the contents page") { video.supportFragmentManager.fragments.any { it is VideoFragment && it.view != null } }
        val list = video.supportFragmentManager.fragments.first { it is VideoFragment }.requireView()
            .findViewById<RecyclerView>(R.id.playRecyclerview)
        // Broadcast 101 has three materials, and row 1 must also be laid out before it can be
        // clicked.
        waitFor("the materials") { list.adapter!!.itemCount == 3 && list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val marks = { (0..1).map { list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<View>(R.id.adapterImg)?.visibility } }
        // Only the tapped row shows its play mark: row 0 is INVISIBLE and row 1 is VISIBLE.
        waitFor("the play mark on the second row") { marks() == listOf(View.INVISIBLE, View.VISIBLE) }
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        // Rows are numbered from 1, so adapter position 1 reads "第2".
        assertEquals("第2", second.findViewById<android.widget.TextView>(R.id.title_tv).text)
        assertEquals("动画与切换效果", second.findViewById<android.widget.TextView>(R.id.content_tv).text)
        val player = video.findViewById<StandardGSYVideoPlayer>(R.id.detailPlayer)!!
        val videoView = (0 until player.childCount).map { player.getChildAt(it) }.filterIsInstance<VideoView>().single()
        // The player loads the tapped material's URL; for broadcast 101, row 1 ends in 101-2.mp4.
        assertTrue(shadowOf(videoView).videoURIString.endsWith("/videos/101-2.mp4"))

        // Full screen hides the pager and turns to landscape. The first back leaves full screen
        // and keeps the activity; the second finishes it.
        player.fullscreenButton.performClick()
        assertEquals(View.GONE, pager.visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.requestedOrientation)
        video.onBackPressed()
        assertEquals(View.VISIBLE, pager.visibility)
        assertFalse(video.isFinishing)
        video.onBackPressed()
        assertTrue(video.isFinishing)

        val again = Robolectric.buildActivity(VideoActivity::class.java, Intent().putExtra("broatcastId", "101")).setup()
        again.get().findViewById<ViewPager2>(R.id.viewPager2)!!.currentItem = 1
        waitFor("the contents page") { again.get().supportFragmentManager.fragments.any { it is VideoFragment && it.view != null } }
        // recreate() rebuilds the activity, so the restored VideoFragment must load its list
        // again; three rows show that it did.
        val restored = again.recreate().get().supportFragmentManager.fragments.first { it is VideoFragment }
        waitFor("the restored materials") { restored.view?.findViewById<RecyclerView>(R.id.playRecyclerview)?.adapter?.itemCount == 3 }
    }

    @Test
    fun broadcastDetailNumbersItsMaterialsAndKeepsTheCollectTick() {
        val detail = launch(VideoDetailActivity::class.java, Intent().putExtra("broatcastId", "102"))
        val list = detail.findViewById<RecyclerView>(R.id.recyclerView)!!
        waitFor("the materials") { list.findViewHolderForAdapterPosition(1) != null }
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("第1", first.findViewById<android.widget.TextView>(R.id.title_tv).text)
        assertEquals("SUM 与 IF", first.findViewById<android.widget.TextView>(R.id.content_tv).text)

        // Ticking the box writes the broadcast id, in quotes, into the "history" preference;
        // unticking removes it again.
        detail.findViewById<CheckBox>(R.id.collectCb)!!.isChecked = true
        assertTrue(SPUtil.getString(app, "history", "history_key")!!.contains("\"102\""))
        val reopened = launch(VideoDetailActivity::class.java, Intent().putExtra("broatcastId", "102"))
        val box = reopened.findViewById<CheckBox>(R.id.collectCb)!!
        // A fresh launch reads the stored id back and starts ticked.
        assertTrue(box.isChecked)
        box.isChecked = false
        assertFalse(SPUtil.getString(app, "history", "history_key")!!.contains("\"102\""))
    }

    /**
     * Collects one callback: either the success value or an error string joined as "<code>
     * <data>".
     */
    private class Answer<T> : IBaseRequestImp<T> {
        var value: T? = null
        var error: String? = null
        override fun onRequestSuccess(t: T) {
            value = t
        }

        override fun onRequestError(errorCode: Int, errorData: String?) {
            error = "$errorCode $errorData"
        }
    }

    /**
     * Runs one request with a fresh Answer and polls until either callback has fired, failing at
     * waitFor's timeout. A success carrying null would not end the wait.
     */
    private fun <T> call(request: (Answer<T>) -> Unit): Answer<T> {
        val answer = Answer<T>()
        request(answer)
        waitFor("the answer") { answer.value != null || answer.error != null }
        return answer
    }

    /**
     * Parses BaseBack.data as a JSON object, so a response whose data is not an object would throw
     * here.
     */
    private fun data(back: BaseBack) = JsonParser.parseString(back.data).asJsonObject

    @Test
    fun apiAccountCallsSendTheirFormsAndHandBackBeansOrErrors() {
        val api = Api(app)
        // The code is read from the sendCode response itself and reused for registration.
        val code = data(call<BaseBack> { api.sendCode("137", 1, it) }.value!!)["code"].asString
        // A code altered by a leading x is refused with a 400 error.
        assertEquals("400 验证码错误", call<BaseBack> { api.toRegister("137", "x$code", "pw", it) }.error)
        call<BaseBack> { api.toRegister("137", code, "pw", it) }.value!!
        assertEquals("400 账号或密码错误", call { api.toLogin("137", "bad", it) }.error)
        // Login must succeed before mineData and editMineData, which act on the logged-in account.
        assertTrue(call { api.toLogin("137", "pw", it) }.value!!.token.isNotEmpty())
        assertEquals("137", call { api.mineData(it) }.value!!.mobile)
        call<BaseBack> { api.editMineData(TreeMap(mapOf("name" to "Bo")), it) }.value!!
        assertEquals("Bo", call { api.mineData(it) }.value!!.name)

        val again = data(call<BaseBack> { api.sendCode("137", 2, it) }.value!!)["code"].asString
        // checkCode trades the second code for the user_id that forgetPassWord needs.
        val userId = call { api.checkCode("137", again, it) }.value!!.user_id
        call<BaseBack> { api.forgetPassWord(userId, "pw2", it) }.value!!
        // The old password has been replaced, so login with pw2 now yields a token.
        assertTrue(call { api.toLogin("137", "pw2", it) }.value!!.token.isNotEmpty())
    }

    @Test
    fun apiContentCallsReadTheBroadcastsCommentsAndSwitches() {
        val api = Api(app)
        assertEquals(3, call { api.playList(1, it) }.value!!.data.size)
        val detail: PlayDetailBean = call { api.playDetail("101", it) }.value!!
        assertEquals(listOf("认识幻灯片母版", "动画与切换效果", "演示与导出"), detail.materials.map { it.name })
        // An unknown id is answered with a 400 error rather than an empty bean.
        assertEquals("400 直播不存在", call { api.playDetail("999", it) }.error)
        call<BaseBack> { api.pushComment("101", "讲得好", it) }.value!!
        // The comment just posted is the only one on page 1 of broadcast 101.
        assertEquals(listOf("讲得好"), call { api.commentList("101", 1, it) }.value!!.map { it.content })
        assertEquals("68", call { api.bgSwitch(it) }.value!!.ever_price)
        assertTrue(call { api.collectData(1, it) }.value!!.data.isEmpty())
    }

    @Test
    fun apiOrdersStayUnpaidAndStatisticsAndFilesGoThrough() {
        val api = Api(app)
        // Membership cannot be set before payment.
        assertEquals("400 未支付，不能开通会员", call<BaseBack> { api.setVip("1", it) }.error)
        // Creating WeChat and Alipay orders returns the status unpaid. Nothing in this test
        // completes them, so getAllVip still reports is_vip "0".
        assertEquals("unpaid", data(call<BaseBack> { api.setWxPay("d1", "68", "vip", it) }.value!!)["status"].asString)
        assertEquals("unpaid", data(call<BaseBack> { api.setZfbPay("d1", "68", "vip", it) }.value!!)["status"].asString)
        assertEquals("0", data(call<BaseBack> { api.getAllVip("d1", it) }.value!!)["is_vip"].asString)
        // Each statistics call is counted, and the first call in this test reports count "1".
        assertEquals("1", data(call<BaseBack> { api.statisticsOrder("k", "p", "68", "m", "ali", it) }.value!!)["count"].asString)
        assertEquals("1", data(call<BaseBack> { api.downLoadStatistics("k", "p", "m", it) }.value!!)["count"].asString)

        val image = File(app.cacheDir, "a.png").apply { writeBytes(byteArrayOf(7, 8, 9)) }
        // upload returns a list of URLs, and single() requires exactly one for one file.
        val url = call<List<String>> { api.upload(image.path, it) }.value!!.single()
        val dir = File(app.cacheDir, "down").path
        // The download writes into dir under the given name and returns that File; its bytes must
        // match the upload exactly.
        val saved = call<File> { api.download(url, dir, "b.png", it) }.value!!
        assertArrayEquals(byteArrayOf(7, 8, 9), saved.readBytes())
        // This is the well-known MD5 digest of "abc" in lowercase hex, and both the string and the
        // byte-array entry points must produce it.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.encode("abc", "MD5"))
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMessageDigest("abc".toByteArray()))
    }
}
