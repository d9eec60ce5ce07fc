/*
 * Robolectric tests that drive the account screens through their views and check the results. They
 * check what shows on screen, toasts, preferences and started activities, and they confirm
 * server-side effects through ContrastBackend. State is set up directly in the same
 * SharedPreferences file and key that the app reads, for the token and the pay status. After
 * asynchronous steps, the tests poll with waitFor or waitForToast before asserting.
 */
package com.seltarel.office

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.CheckBox
import com.contrast.backend.ContrastBackend
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.office.activitys.DocumentActivity
import com.seltarel.office.activitys.EditMineDataActivity
import com.seltarel.office.activitys.FeedBackActivity
import com.seltarel.office.activitys.PrivacyActivity
import com.seltarel.office.activitys.SettingActivity
import com.seltarel.office.activitys.VersionActivity
import com.seltarel.office.activitys.login.ForgetActivity
import com.seltarel.office.activitys.login.LoginActivity
import com.seltarel.office.cons.Constants
import com.seltarel.office.utils.MathUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AccountsTest : Screens() {
    /**
     * Fetched again on each use through a getter.
     */
    private val backend get() = ContrastBackend.getInstance(app)
    /**
     * The same file and key the app uses for the login token.
     */
    private fun token() = SPUtil.getString(app, "apptoken", "apptoken_key")
    private fun payStatus() = SPUtil.getString(app, "pay_status", "pay_status_key")

    /**
     * Fills phone and password, ticks the agreement box and taps login, so a test only has to
     * check the outcome.
     */
    private fun login(phone: String, password: String): LoginActivity {
        val login = launch(LoginActivity::class.java)
        login.type(R.id.loginPhoneEdit, phone)
        login.type(R.id.loginPasswordEdit, password)
        login.findViewById<CheckBox>(R.id.check)!!.isChecked = true
        login.tap(R.id.loginClick)
        return login
    }

    @Test
    fun mineShowsTheButtonsOfTheTokenAndOpensItsScreens() {
        agreed()
        // Built through the controller so the test can pause and resume the same activity later.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.tap(R.id.mineRb)
        assertTrue(main.shown(R.id.loginClick))
        assertFalse(main.shown(R.id.quitClick) || main.shown(R.id.logOutClick))
        SPUtil.save(app, "apptoken", "apptoken_key", "t")
        // Pause and resume make the mine page read the newly saved token again.
        controller.pause().resume()
        assertFalse(main.shown(R.id.loginClick))
        assertTrue(main.shown(R.id.quitClick) && main.shown(R.id.logOutClick))

        // A file placed in the cache; clearing should leave the cache folder empty.
        File(app.cacheDir, "old").writeText("x")
        main.tap(R.id.clearClick)
        assertEquals(0, app.cacheDir.list()!!.size)
        assertEquals(main.getString(R.string.qinglichenggong), toast())
        main.tap(R.id.aboutUsClick)
        assertEquals("版本号：1.0", next(VersionActivity::class.java).text(R.id.versionTv))
        main.tap(R.id.feedBackClick)
        started(FeedBackActivity::class.java)
        main.tap(R.id.privacyClick)
        // The privacy entry opens PrivacyActivity with id 0.
        assertEquals(0, started(PrivacyActivity::class.java).getIntExtra("id", -1))
        main.tap(R.id.fileClick)
        started(DocumentActivity::class.java)
    }

    @Test
    fun feedbackAsksForPhoneThenContentThenThanksAndCloses() {
        val feedback = launch(FeedBackActivity::class.java)
        // With both fields empty the phone is checked first, then the content, and only then is
        // the feedback accepted and the screen closed.
        feedback.tap(R.id.submitBtn)
        assertEquals(feedback.getString(R.string.shurushouji), toast())
        feedback.type(R.id.phoneEt, "139")
        feedback.tap(R.id.submitBtn)
        assertEquals(feedback.getString(R.string.shuruyijian), toast())
        feedback.type(R.id.contentEt, "好用")
        feedback.tap(R.id.submitBtn)
        assertEquals(feedback.getString(R.string.tijiao), toast())
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun privacyShowsThePolicyOrTheAgreementByIdAndBackCloses() {
        // id 0 shows the policy text tv1 and id 1 shows the agreement text tv2.
        val policy = launch(PrivacyActivity::class.java, Intent().putExtra("id", 0))
        assertEquals("隐私政策", policy.text(R.id.titleTv))
        assertTrue(policy.shown(R.id.tv1) && !policy.shown(R.id.tv2))
        val agreement = launch(PrivacyActivity::class.java, Intent().putExtra("id", 1))
        assertEquals("用户协议", agreement.text(R.id.titleTv))
        assertTrue(agreement.shown(R.id.tv2) && !agreement.shown(R.id.tv1))
        agreement.tap(R.id.backClick)
        assertTrue(agreement.isFinishing)
    }

    @Test
    fun loginChecksItsFieldsInOrderAndItsLinksOpenTheRightTexts() {
        agreed()
        val login = launch(LoginActivity::class.java)
        // Validation order: phone, then password, then the agreement box, each shown with its own
        // toast.
        login.tap(R.id.loginClick)
        assertEquals(login.getString(R.string.shurushouji), toast())
        login.type(R.id.loginPhoneEdit, "139")
        login.tap(R.id.loginClick)
        assertEquals(login.getString(R.string.shurumima), toast())
        login.type(R.id.loginPasswordEdit, "pw")
        login.tap(R.id.loginClick)
        assertEquals(login.getString(R.string.yueduxieyi), toast())

        val tabs = login.findViewById<TabLayout>(R.id.tabLayout)!!
        // Tab 1 clears the phone field and swaps the login panel for the register panel.
        tabs.getTabAt(1)!!.select()
        assertEquals("", login.text(R.id.loginPhoneEdit))
        assertTrue(login.shown(R.id.registerLl) && !login.shown(R.id.loginLl))

        login.tap(R.id.policyClick)
        assertEquals(0, started(PrivacyActivity::class.java).getIntExtra("id", -1))
        login.tap(R.id.agreementClick)
        // The agreement link passes id 1, the policy link id 0.
        assertEquals(1, started(PrivacyActivity::class.java).getIntExtra("id", -1))
    }

    @Test
    fun registerThenLoginSavesTheTokenAndAnUnpaidStatus() {
        agreed()
        val register = launch(LoginActivity::class.java)
        register.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.select()
        register.type(R.id.registerPhoneEdit, "13900000001")
        register.type(R.id.registerPasswordEdit, "secret")
        register.findViewById<CheckBox>(R.id.check)!!.isChecked = true
        register.tap(R.id.registerClick)
        // A finished register screen shows the registration completed.
        waitFor("registration") { register.isFinishing }
        val registered = token()

        // Set to "1" first so that the later "0" proves the login itself wrote the unpaid status.
        SPUtil.save(app, "pay_status", "pay_status_key", "1")
        val wrong = login("13900000001", "nope")
        waitForToast("密码错误")
        // A wrong password keeps the login screen open.
        assertFalse(wrong.isFinishing)
        val right = login("13900000001", "secret")
        waitFor("login") { right.isFinishing && payStatus() == "0" }
        // Logging in replaces the token that registration saved.
        assertTrue(token() != registered && !token().isNullOrBlank())
    }

    @Test
    fun forgottenPasswordSendsACodeWithACountdownAndOnlyTheRightCodeChangesIt() {
        agreed()
        // The account is created directly on the backend under this install's device id.
        backend.register("13900000002", "old", MathUtils.getDeviceId(app))
        val forget = launch(ForgetActivity::class.java)
        forget.tap(R.id.getCodeClick)
        assertEquals(forget.getString(R.string.shurushouji), toast())
        forget.type(R.id.phoneEdit, "13900000002")
        forget.tap(R.id.getCodeClick)
        waitFor("the code") { toast()?.startsWith("验证码已发送：") == true }
        // The code is taken from the toast text after the full-width colon.
        val code = toast()!!.substringAfter("：")
        // Just after sending, the button shows 119.
        assertEquals("119", forget.text(R.id.getCodeClick))
        // 120 seconds of main-looper time run the countdown out, and the button label returns.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(120))
        assertEquals(forget.getString(R.string.huoqu), forget.text(R.id.getCodeClick))

        forget.tap(R.id.pushClick)
        assertEquals(forget.getString(R.string.shurumima), toast())
        forget.type(R.id.passwordEdit, "new")
        forget.tap(R.id.pushClick)
        assertEquals(forget.getString(R.string.shuruyanzheng), toast())
        // Picks a six-digit code that cannot equal the real one.
        forget.type(R.id.codeEdit, if (code == "000000") "000001" else "000000")
        forget.tap(R.id.pushClick)
        waitForToast("验证码错误")
        // After a rejected code, the old password still stands on the backend.
        assertFalse(backend.login("13900000002", "new", "d").success)
        assertFalse(forget.isFinishing)
        forget.type(R.id.codeEdit, code)
        forget.tap(R.id.pushClick)
        waitFor("the change") { forget.isFinishing }
        assertTrue(backend.login("13900000002", "new", "d").success)
    }

    @Test
    fun quittingAndDeletingClearTheTokenAndDeletingEndsTheAccount() {
        agreed()
        val id = MathUtils.getDeviceId(app)
        SPUtil.save(app, "apptoken", "apptoken_key", backend.register("13900000003", "pw", id).data!!.token)
        SPUtil.save(app, "pay_status", "pay_status_key", "1")
        val main = launch(MainActivity::class.java)
        main.tap(R.id.mineRb)
        // Quitting clears the token and resets the pay status to "0" without contacting the
        // backend.
        main.tap(R.id.quitClick)
        assertNull(token())
        assertEquals("0", payStatus())
        assertTrue(main.shown(R.id.loginClick))

        SPUtil.save(app, "apptoken", "apptoken_key", "t")
        // Deleting the account removes the token, and the account can no longer log in.
        main.tap(R.id.logOutClick)
        waitForToast(main.getString(R.string.kaishizhuxiao))
        assertNull(token())
        assertFalse(backend.login("13900000003", "pw", id).success)

        SPUtil.save(app, "apptoken", "apptoken_key", "t")
        launch(SettingActivity::class.java).tap(R.id.outClick)
        assertNull(token())
        // The settings exit clears the token, closes the main screen and starts a new one.
        assertTrue(main.isFinishing)
        started(MainActivity::class.java)
    }

    @Test
    fun editProfileLoadsPicksSavesAndDeletes() {
        agreed()
        val id = MathUtils.getDeviceId(app)
        SPUtil.save(app, "apptoken", "apptoken_key", backend.register("13900000004", "pw", id).data!!.token)
        val edit = launch(EditMineDataActivity::class.java)
        edit.type(R.id.usernameEdit, "Alice")
        edit.type(R.id.signatureEdit, "hello")
        edit.tap(R.id.headClick)
        val picked = File(app.cacheDir, "face.png")
        // A 40 by 30 image stands in for the picked and cropped photo.
        picked.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Calls the picture selector's result listener directly with the cropped path.
        PictureSelectionConfig.listener.onResult(listOf(LocalMedia().apply { cutPath = picked.path }))
        // Makes sure the output folder used while saving exists.
        File(Constants.outPutPath).mkdirs()
        edit.tap(R.id.saveClick)
        waitFor("saving") { edit.isFinishing }
        assertEquals("保存成功", toast())
        val avatar = backend.obtainUserInfo(token()).data!!.avatar!!
        val saved = BitmapFactory.decodeFile(avatar)
        // The stored avatar is 256 by 256 whatever the size of the picked image.
        assertEquals(256 to 256, saved.width to saved.height)

        val again = launch(EditMineDataActivity::class.java)
        waitFor("the profile") { again.text(R.id.usernameEdit) == "Alice" }
        assertEquals("hello", again.text(R.id.signatureEdit))
        val main = launch(MainActivity::class.java)
        // Deleting from the profile screen also finishes the main screen that was launched before
        // it.
        again.tap(R.id.logoutClick)
        waitFor("the deletion") { again.isFinishing && main.isFinishing }
        assertNull(token())
        started(MainActivity::class.java)
        assertFalse(backend.login("13900000004", "pw", id).success)
    }
}
