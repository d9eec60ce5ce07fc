/*
 * Shows a two-tab screen where the user either logs in or registers with a phone number and
 * password, then saves the returned token and closes. The login and register buttons first check a
 * stored consent flag. toLogin and toRegister then check the form fields and the agreement
 * checkbox before calling ContrastBackend in a lifecycleScope coroutine. After a successful login,
 * a second coroutine fetches the VIP status and stores it as "1" or "0". A failed call shows the
 * backend's message on the main dispatcher.
 */
package com.seltarel.office.activitys.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.contrast.backend.ContrastBackend
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.seltarel.lib_base.LibBaseActivity
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.lib_base.utils.ToastUtil
import com.seltarel.office.R
import com.seltarel.office.activitys.PrivacyActivity
import com.seltarel.office.utils.MathUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 说明:登录页面
 */
class LoginActivity : LibBaseActivity() {

    /**
     * Only the tab listener writes these, always as empty strings, to clear the four edit texts.
     * toLogin and toRegister read the edit texts into locals with the same names, which shadow
     * these fields.
     */
    private var phone: String? = null
    private var passWord: String? = null

    companion object {

        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
         * Activity. Android requires the flag for that case.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.act_login_layout
    }

    /**
     * The status bar is set up before the tabs and click handlers are installed on the layout's
     * views.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        initView()
        initClick()
    }

    /**
     * 初始化点击事件
     */
    private fun initClick() {
        findViewById<ImageView>(R.id.backClick).setOnClickListener {
            finish()
        }
        //登录
        findViewById<Button>(R.id.loginClick).setOnClickListener {
            // The consent value is read from store "one" under key "one_key". Null, blank or "0"
            // blocks login with a toast, and any other value, such as "1", goes on to toLogin.
            var one = SPUtil.getString(mContext, "one", "one_key")
            if (one.isNullOrBlank() || one == "0") {
                ToastUtil.showShort(mContext, "您不同意用户协议与隐私政策，部分功能无法使用")
                return@setOnClickListener
            } else {
                toLogin()
            }
        }
        //忘记密码
        findViewById<TextView>(R.id.forgetClick).setOnClickListener {
            ForgetActivity.startActivity(mContext)
        }
        //注册
        findViewById<Button>(R.id.registerClick).setOnClickListener {
            // This is the same consent gate as the login button, but here it guards toRegister.
            var one = SPUtil.getString(mContext, "one", "one_key")
            if (one.isNullOrBlank() || one == "0") {
                ToastUtil.showShort(mContext, "您不同意用户协议与隐私政策，部分功能无法使用")
                return@setOnClickListener
            } else {
                toRegister()
            }
        }
        //隐私政策
        findViewById<TextView>(R.id.policyClick).setOnClickListener {
            // Argument 0 opens the privacy policy; 1 opens the user agreement.
            PrivacyActivity.startActivity(mContext, 0)
        }
        //用户協議
        findViewById<TextView>(R.id.agreementClick).setOnClickListener {
            PrivacyActivity.startActivity(mContext, 1)
        }
    }

    /**
     * 初始化tab
     */
    private fun initView() {
        // Tabs are added in order, so position 0 is login and position 1 is register. The listener
        // below relies on that order when it picks a form.
        findViewById<TabLayout>(R.id.tabLayout).apply {
            addTab(
                newTab().setText(
                    mContext.resources.getString(
                        R.string.denglu
                    )
                )
            )
            addTab(
                newTab().setText(
                    mContext.resources.getString(
                        R.string.zhuce
                    )
                )
            )
            // Switching tabs clears both forms, so text typed under one tab never carries over to
            // the other. The forms are the activity's views, not the TabLayout's, hence the label.
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    phone = ""
                    passWord = ""
                    this@LoginActivity.findViewById<EditText>(R.id.loginPhoneEdit).setText(phone)
                    this@LoginActivity.findViewById<EditText>(R.id.loginPasswordEdit).setText(passWord)
                    this@LoginActivity.findViewById<EditText>(R.id.registerPhoneEdit).setText(phone)
                    this@LoginActivity.findViewById<EditText>(R.id.registerPasswordEdit).setText(passWord)
                    // Position 0 shows the login form and hides the register form. Any other
                    // position, which can only be 1 here, does the opposite.
                    if (tab.position == 0) {
                        this@LoginActivity.findViewById<LinearLayout>(R.id.loginLl).visibility = View.VISIBLE
                        this@LoginActivity.findViewById<LinearLayout>(R.id.registerLl).visibility = View.GONE
                    } else {
                        this@LoginActivity.findViewById<LinearLayout>(R.id.registerLl).visibility = View.VISIBLE
                        this@LoginActivity.findViewById<LinearLayout>(R.id.loginLl).visibility = View.GONE
                    }
                }

                // Reselecting the current tab does nothing, so text already typed in that tab's
                // form stays.
                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        }
    }


    /*****************************************************请求登陆等相关操作************************************************************************************/
    /**
     * 登录
     */
    private fun toLogin() {

        // The fields are read when the button is clicked. The checks run in order: phone, then
        // password, then checkbox. The first one that fails shows its toast and returns, so only
        // one message appears. TextUtils.isEmpty counts only a zero-length string as empty, so a
        // value of spaces passes.
        val phone = findViewById<EditText>(R.id.loginPhoneEdit).text.toString()
        val password = findViewById<EditText>(R.id.loginPasswordEdit).text.toString()

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurushouji))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurumima))
            return
        }
        // This checkbox is a second gate on top of the stored consent flag that the click handler
        // checks.
        if (!findViewById<CheckBox>(R.id.check).isChecked) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.yueduxieyi))
            return
        }

        // The backend calls run on the IO dispatcher. The device id from getDeviceId is sent with
        // every login.
        lifecycleScope.launch(Dispatchers.IO) {

            val instance = ContrastBackend.getInstance(mContext)
            val uuid = MathUtils.getDeviceId(mContext)
            val responseLogin = instance.login(phone,password,uuid)
            // The token is saved only when the response has data and success is true. Any other
            // combination shows responseLogin.message.
            if (responseLogin.data != null && responseLogin.success) {
                SPUtil.save(mContext, "apptoken", "apptoken_key", responseLogin.data?.token.toString()
                )

                //保存一下是否是VIP
                lifecycleScope.launch(Dispatchers.IO) {

                    // The VIP lookup is keyed by the same device id that was sent with the login,
                    // not by the new token. When isVip is true it saves "1" under
                    // pay_status/pay_status_key, otherwise "0".
                    val responseVip = instance.obtainVipStatus(uuid)
                    val isVip = responseVip.data!!.isVip
                    if (isVip) {
                        SPUtil.save(mContext, "pay_status","pay_status_key", "1")
                    } else {
                        SPUtil.save(mContext, "pay_status","pay_status_key", "0")
                    }

                }

                // finish() runs right after the VIP coroutine is launched and does not wait for
                // that coroutine to complete.
                finish()
            } else {
                // The coroutine runs on IO, so the failure toast is launched on the main
                // dispatcher.
                lifecycleScope.launch(Dispatchers.Main) {
                    ToastUtil.showShort(mContext, responseLogin.message)
                }
            }
        }

    }

    /**
     * 注册
     */
    private fun toRegister() {

        // Registration reads the register form but checks the same shared checkbox as login. The
        // checks run in the same order and each failure returns early.
        val phone = findViewById<EditText>(R.id.registerPhoneEdit).text.toString()
        val password = findViewById<EditText>(R.id.registerPasswordEdit).text.toString()

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurushouji))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurumima))
            return
        }
        if (!findViewById<CheckBox>(R.id.check).isChecked) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.yueduxieyi))
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {

            val instance = ContrastBackend.getInstance(mContext)
            val uuid = MathUtils.getDeviceId(mContext)
            val responseRegister = instance.register(phone,password,uuid)
            // A successful registration only stores the token and closes the screen. Unlike login,
            // it does not fetch the VIP status.
            if (responseRegister.data != null && responseRegister.success) {
                SPUtil.save(mContext, "apptoken","apptoken_key", responseRegister.data?.token.toString())

                finish()
            } else {
                lifecycleScope.launch(Dispatchers.Main) {
                    ToastUtil.showShort(mContext, responseRegister.message)
                }
            }
        }

    }


}
