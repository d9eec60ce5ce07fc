/*
 * Builds the "mine" settings screen, where each row's click opens another activity, clears the
 * internal cache, or changes the login state kept in SPUtil preferences. The "apptoken" entry is
 * read on every resume, and initData shows either the login row or the quit and account-deletion
 * rows. quit clears that token, resets the pay status and flips the rows directly. logOut first
 * calls the backend account deletion on an IO coroutine, then runs quit on the main dispatcher.
 */
package com.seltarel.office.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.contrast.backend.ContrastBackend
import com.gyf.immersionbar.ImmersionBar
import com.seltarel.lib_base.LibBaseFragment
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.lib_base.utils.ToastUtil
import com.seltarel.office.R
import com.seltarel.office.activitys.DocumentActivity
import com.seltarel.office.activitys.FeedBackActivity
import com.seltarel.office.activitys.PrivacyActivity
import com.seltarel.office.activitys.VersionActivity
import com.seltarel.office.activitys.login.LoginActivity
import com.seltarel.office.utils.CacheUtils
import com.seltarel.office.utils.MathUtils

import kotlinx.android.synthetic.main.frg_mine_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MineFragment : LibBaseFragment() {

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
    }

    /**
     * Called from viewCreated, so the views of getLayoutId exist before listeners attach; row
     * visibility is set later, in onResume.
     */
    private fun initView() {
        ImmersionBar.with(this).init()
        setStatusBar()
        initClick()
    }

    private fun initClick() {
        // 清理缓存
        clearClick.setOnClickListener {
            CacheUtils.cleanInternalCache(mContext)
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.qinglichenggong))
        }

        // 关于我们
        aboutUsClick.setOnClickListener {
            VersionActivity.startActivity(mContext)
        }

        // 意见反馈
        feedBackClick.setOnClickListener {
            FeedBackActivity.startActivity(mContext)
        }

        // 隐私政策
        privacyClick.setOnClickListener {
            PrivacyActivity.startActivity(mContext, 0)
        }

        // 退出登录
        quitClick.setOnClickListener {
            quit()
        }

        // 账号注销
        logOutClick.setOnClickListener {
            logOut()
        }

        // 登录
        loginClick.setOnClickListener {
            // The agreement flag is stored under "one"/"one_key"; a missing, blank or "0" value
            // only shows a toast, and any other value opens LoginActivity.
            var oneStatus=SPUtil.getString(mContext, "one", "one_key")
            if (oneStatus.isNullOrBlank()||oneStatus=="0"){
                ToastUtil.showShort(mContext,"您不同意用户协议与隐私政策，部分功能无法使用")
            }else{
                LoginActivity.startActivity(mContext)
            }
        }

        // 我的文件
        fileClick.setOnClickListener {
            // Same agreement check as the login row, here guarding DocumentActivity.
            var oneStatus=SPUtil.getString(mContext, "one", "one_key")
            if (oneStatus.isNullOrBlank()||oneStatus=="0"){
                ToastUtil.showShort(mContext,"您不同意用户协议与隐私政策，部分功能无法使用")
            }else{
                DocumentActivity.startActivity(mContext)
            }
        }
    }

    /**
     * Saving a null token makes the next initData read it as blank, so the login row stays
     * visible; pay status is reset to "0" at the same time.
     */
    fun quit(){
        SPUtil.save(mContext, "apptoken", "apptoken_key", null)
        SPUtil.save(mContext, "pay_status", "pay_status_key", "0")
        logOutClick.visibility = View.GONE
        quitClick.visibility = View.GONE
        loginClick.visibility = View.VISIBLE
    }

    private fun logOut(){
        lifecycleScope.launch(Dispatchers.IO){
            // Runs on the IO dispatcher; the account is identified by the device id from
            // MathUtils, not by the stored token.
            ContrastBackend.getInstance(mContext).deleteAccount(MathUtils.getDeviceId(mContext))
            // quit changes view visibility, so it is launched on Dispatchers.Main once
            // deleteAccount has returned.
            lifecycleScope.launch(Dispatchers.Main){
                quit()
                ToastUtil.showShort(mContext, mContext.resources.getString(R.string.kaishizhuxiao))
            }
        }
    }

    //根据登录令牌切换登录、注销和退出按钮的显示
    private fun initData(){
        var token = SPUtil.getString(mContext, "apptoken", "apptoken_key")
        if (token.isNullOrBlank()){
            loginClick.visibility = View.VISIBLE
            logOutClick.visibility = View.GONE
            quitClick.visibility = View.GONE
        }else{
            loginClick.visibility = View.GONE
            logOutClick.visibility = View.VISIBLE
            quitClick.visibility = View.VISIBLE
        }
    }

    /**
     * Re-reads the token on each resume, so coming back from LoginActivity or another screen
     * updates which rows show.
     */
    override fun onResume() {
        super.onResume()
        initData()
    }

    private fun startPackageName(mContext: Context, appPkg: String?, marketPkg: String?) {
        try {
            if (TextUtils.isEmpty(appPkg)) return
            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg)
            }
            // NEW_TASK lets the start work from a non-activity Context; any exception, such as no
            // app handling the URI, is only printed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.frg_mine_layout
    }
}
