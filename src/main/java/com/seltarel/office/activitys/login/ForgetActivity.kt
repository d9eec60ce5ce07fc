/*
 * Resets a password by phone number: one button requests a verification code and another submits
 * the phone number, code and new password. Both buttons only show a toast while the stored
 * "one"/"one_key" preference is missing, blank or "0". Requests go to ContrastBackend on the IO
 * dispatcher inside lifecycleScope. After a code request, the handler runs a one-second countdown
 * on the code button, which stays unclickable until the countdown ends, and onDestroy cancels any
 * pending tick.
 */
package com.seltarel.office.activitys.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils

import androidx.lifecycle.lifecycleScope

import com.contrast.backend.ContrastBackend
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.tools.ToastUtils
import com.seltarel.lib_base.LibBaseActivity
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.lib_base.utils.ToastUtil
import com.seltarel.office.R

import kotlinx.android.synthetic.main.act_forget_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ForgetActivity : LibBaseActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, ForgetActivity::class.java))
        }
    }

    /**
     * Seconds left on the countdown; this is set back to 120 once it reaches zero, so the next
     * request starts over.
     */
    private var second = 120
    /**
     * The handler is created while the activity is constructed on the main thread, so it uses that
     * thread's looper and handles messages posted from the IO coroutine on the main thread.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                getCodeClick.setClickable(false)
                // Each tick shows the decremented value and re-posts itself a second later.
                // Starting at 120, the button shows 119 down to 0, and the following tick finds 0,
                // restores the label and makes the button clickable again.
                if (second > 0) {
                    second--
                    getCodeClick.setText(second.toString())
                    val message = obtainMessage(1)
                    sendMessageDelayed(message, 1000)
                } else {
                    second = 120
                    getCodeClick.setText(mContext.getResources().getString(R.string.huoqu))
                    getCodeClick.setClickable(true)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_forget_layout
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()

        getCodeClick.setOnClickListener {
            val oneKey = SPUtil.getString(mContext,"one","one_key")
            // The submit button repeats this same gate.
            if (oneKey == null || oneKey.isBlank() || oneKey=="0"){
                ToastUtil.showShort(mContext,"您不同意用户协议与隐私政策，部分功能无法使用")
            }else{
                getCode()
            }

        }

        backClick.setOnClickListener {  finish()}
        pushClick.setOnClickListener {

            val oneKey = SPUtil.getString(mContext,"one","one_key")
            if (oneKey == null || oneKey.isBlank() || oneKey=="0"){
                ToastUtil.showShort(mContext,"您不同意用户协议与隐私政策，部分功能无法使用")
            }else{
                pushData()
            }
        }

    }

    private fun getCode(){
        val phoneNum = phoneEdit.text.toString()
        // An empty phone number returns before the button is disabled, so the button stays
        // clickable.
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.showShort(
                mContext,
                mContext.resources.getString(R.string.shurushouji))
            return
        }

        // Unclickable from the tap on, so a second tap cannot start another request and countdown.
        getCodeClick.setClickable(false)
        lifecycleScope.launch(Dispatchers.IO) {

            val backend = ContrastBackend.getInstance(mContext)
            val sendCodeBean = backend.sendCode(phoneNum)
            // The countdown starts only after sendCode returns, whatever message that call
            // carries.
            handler.sendEmptyMessage(1)
            ToastUtil.showShort(mContext, sendCodeBean.message)
        }

    }

    private fun pushData(){
        val phoneNum = phoneEdit.text.toString()
        val password = passwordEdit.text.toString()
        val code = codeEdit.text.toString()
        // Fields are checked in the order phone, password, code, and the first empty one shows its
        // own toast and stops the submit.
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.showShort(
                mContext,
                mContext.resources.getString(R.string.shurushouji)
            )
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showShort(
                mContext, mContext.resources.getString(R.string.shurumima)
            )
            return
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShort(
                mContext,
                mContext.resources.getString(R.string.shuruyanzheng)
            )
            return
        }

        lifecycleScope.launch(Dispatchers.IO) {

            val backend = ContrastBackend.getInstance(mContext)
            val changePassword = backend.changePassword(phoneNum,code,password)

            // The toast and finish() are switched back to the main dispatcher because this block
            // runs on IO. Only a changed password closes the screen; otherwise the input stays.
            lifecycleScope.launch(Dispatchers.Main) {
                ToastUtils.s(mContext, changePassword.message)
                if (changePassword.success) finish()
            }
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        // Dropping the pending tick stops the countdown from re-posting after the screen is gone.
        handler.removeMessages(1)
    }
}
