/*
 * Shows a consent dialog on launch and saves the answer under SPUtil "one"/"one_key". On
 * acceptance it loads the app config. If the config's adSwitch is on, it shows a splash ad; if
 * not, it waits two seconds and moves on. Every path ends in skipActivity, which picks the next
 * screen from the "FirstRun" preferences and finishes this activity. initView runs once from
 * onBaseCreate and creates the shared dialog. initAd runs either from the accept button or, on
 * later launches, from the stored acceptance after a two-second delay.
 */
package com.seltarel.office.activitys

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.MainThread
import androidx.lifecycle.lifecycleScope

import com.apkfuns.logutils.LogUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.contrast.backend.ContrastBackend
import com.contrast.backend.entity.MobileResponse
import com.contrast.backend.entity.response.AppConfigResponseData
import com.gyf.immersionbar.ImmersionBar
import com.seltarel.lib_base.LibBaseActivity
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.lib_base.utils.ToastUtil
import com.seltarel.office.MainActivity
import com.seltarel.office.R
import com.seltarel.office.utils.TTAdManagerHolder
import com.seltarel.office.utils.dialog.PopUpDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : LibBaseActivity() {
    /**
     * Created in initView before any listener can fire, so the click handlers treat it as
     * non-null.
     */
    private var dialog: Dialog? = null
    /**
     * Ad slot id that loadSplashAd passes to AdSlot.Builder.
     */
    private val mCodeId = "887507872"
    /**
     * The span offsets in initView point into this text, so any edit to its opening words must
     * also update those offsets.
     */
    private val content = "请您先阅读并知悉《用户协议》与《隐私政策》，（以下简称“本协议”），确保您充分理解本协议中各条款，我们将严格的保护您的信息安全。如您未满18周岁，请您在法定监护人陪同下仔细阅读并充分理解本协议，并征得法定监护人的同意后使用该产品。请您审慎阅读并选择接受或不接受本协议。点击“同意”即表示您已阅读并同意所有条款,可以继续使用我们的产品与服务。"

    /**
     * "First" defaults to true, so the first call routes to GuidanceActivity and later calls route
     * to MainActivity. commit writes the flag synchronously before the activity starts. finish
     * removes the splash screen from the back stack.
     */
    fun skipActivity() {
        val sharedPreferences = getSharedPreferences("FirstRun", Context.MODE_PRIVATE)
        if (sharedPreferences.getBoolean("First", true)) {
            sharedPreferences.edit().putBoolean("First", false).commit()
            GuidanceActivity.startActivity(mContext)
        } else {
            MainActivity.startActivity(mContext)
        }
        finish()
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        initView()
    }

    private fun initView() {
        // Touching outside the dialog cannot close it, so the user has to press one of its two
        // buttons.
        dialog = PopUpDialog.btmWrapLog(mContext, R.layout.popup_policy, Gravity.CENTER)
        dialog!!.setCanceledOnTouchOutside(false)
        val textView = dialog!!.findViewById<TextView>(R.id.content)
        // Refusal stores "0" and skips the config fetch and the ad entirely, going straight to the
        // next screen.
        dialog!!.findViewById<TextView>(R.id.no_click).setOnClickListener {
            SPUtil.save(mContext,"one","one_key","0")
            ToastUtil.showShort(mContext,"您不同意用户协议与隐私政策，部分功能无法使用")
            skipActivity()
            dialog!!.dismiss()
        }
        // Acceptance stores "1", which later launches read so they skip the dialog.
        dialog!!.findViewById<TextView>(R.id.ok_click).setOnClickListener {
            SPUtil.save(mContext,"one","one_key","1")
            initAd()
            dialog!!.dismiss()
        }
        val spanString = SpannableStringBuilder()
        spanString.append(content)
        val userSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.startActivity(mContext, 1)
            }
        }
        val privacySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.startActivity(mContext, 0)
            }
        }
        // Worked example: in content, index 8 is 《 and index 13 is 》, so the exclusive range 8..14
        // covers 《用户协议》. The range 15..21 covers 《隐私政策》. Index 14, 与, stays plain. These spans
        // open PrivacyActivity with 1 and 0 respectively.
        spanString.setSpan(userSpan, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanString.setSpan(privacySpan, 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spanString

        // The text is assigned again below so the blue color spans take effect. LinkMovementMethod
        // is what lets the ClickableSpans receive taps.
        spanString.setSpan(ForegroundColorSpan(Color.BLUE), 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanString.setSpan(ForegroundColorSpan(Color.BLUE), 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = spanString

        // The "one_key" flag in "one" holds "1" after acceptance and "0" after refusal. A blank
        // value means the dialog was never answered, so it shows until 同意 or 不同意 stores a value.
        val value = SPUtil.getString(mContext,"one","one_key")
        if(value.isNullOrBlank()){
            dialog!!.show()
        }else{
            // A stored "0" shows the dialog again on each launch. Any other non-blank value counts
            // as accepted and starts initAd after two seconds.
            if("0" == value){
                dialog!!.show()
            }else{
                dialog!!.dismiss()
                lifecycleScope.launch(Dispatchers.IO){
                    //延迟2000毫秒（即2秒）
                    delay(2000)
                    initAd()
                }
            }
        }
    }

    /**
     * 初始化广告申请
     */
    private fun initAd(){
        // Runs on the IO dispatcher because obtainAppConfig is a blocking backend call. If data is
        // null, paySwitch is saved as null and adSwitch is not true, so the no-ad branch runs.
        lifecycleScope.launch(Dispatchers.IO) {
            //初始化配置数据
            val obtainAppConfig = ContrastBackend.getInstance(mContext).obtainAppConfig()
            val appConfigResponseData =
                (obtainAppConfig as MobileResponse<AppConfigResponseData>).data
            // The paySwitch value is stored under "command"/"command_key" before the ad decision
            // is made, whichever branch follows.
            SPUtil.save(mContext,"command","command_key",appConfigResponseData?.paySwitch)
            //执行广告业务逻辑
            if (appConfigResponseData?.adSwitch == true) {
                //广告开关时打开
                loadSplashAd()
            } else {
                // Hiding the view has to happen on the main thread. The delay then runs on IO
                // before the app leaves the splash screen.
                lifecycleScope.launch(Dispatchers.Main) {
                    findViewById<FrameLayout>(R.id.splashContainer).visibility = View.GONE
                    lifecycleScope.launch(Dispatchers.IO) {
                        //延迟2000毫秒（即2秒）
                        delay(2000)
                        skipActivity()
                    }
                }
            }
        }
    }

    /**
     * Initializes the SDK and builds a 1080x1920 image slot with deep links allowed. It then
     * requests the ad with a 3000 ms timeout, the last argument. An error, a timeout, a skip and
     * the end of the countdown each call skipActivity, so the user is never left on this screen.
     */
    private fun loadSplashAd() {
        //step1:初始化sdk
        TTAdManagerHolder.init(this)
        //step2:创建TTAdNative对象,用于调用广告请求接口
        val mTTAdNative = TTAdManagerHolder.get().createAdNative(this)

        //step3:创建广告请求参数AdSlot,具体参数含义参考文档
        val adSlot = AdSlot.Builder()
            .setCodeId(mCodeId) //广告位id
            .setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920)
            .build()

        //step4:请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            @MainThread
            override fun onError(code: Int, message: String) {
                LogUtils.e(message)
                skipActivity()
            }

            @MainThread
            override fun onTimeout() {
                LogUtils.e("超时")
                skipActivity()
            }

            @MainThread
            override fun onSplashAdLoad(ad: TTSplashAd) {
                val view = ad.splashView
                // If the container is gone or the activity is already finishing, the app moves on
                // instead of attaching the ad view.
                if (findViewById<FrameLayout>(R.id.splashContainer) == null || isFinishing) {
                    skipActivity()
                } else {
                    val container = findViewById<FrameLayout>(R.id.splashContainer)
                    container.removeAllViews()
                    //把SplashView添加到ViewGroup中
                    container.addView(view)
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdClicked(view: View, type: Int) {
                        LogUtils.e("开屏广告点击")
                        //下载类广告设置下载监听
                        if (ad.interactionType == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                            ad.setDownloadListener(object : TTAppDownloadListener {
                                // Makes "下载中..." log once, no matter how many progress callbacks
                                // arrive.
                                var hasShow = false
                                override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                                    if (!hasShow) {
                                        LogUtils.e("下载中...")
                                        hasShow = true
                                    }
                                }

                                override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                                    LogUtils.e("下载暂停...")
                                }

                                override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                                    LogUtils.e("下载失败...")
                                }

                                override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
                                    LogUtils.e("下载完成...")
                                }

                                override fun onInstalled(fileName: String, appName: String) {
                                    LogUtils.e("安装完成...")
                                }

                                override fun onIdle() {

                                }
                            })
                        }
                    }

                    override fun onAdShow(view: View, type: Int) {
                        LogUtils.e("开屏广告展示")
                    }

                    // A skip by the user ends the splash screen the same way as the countdown
                    // running out.
                    override fun onAdSkip() {
                        skipActivity()
                    }

                    override fun onAdTimeOver() {
                        LogUtils.e("开屏广告倒计时结束")
                        skipActivity()
                    }
                })
            }
        }, 3000)
    }

    /**
     * This layout must contain splashContainer, because both the no-ad path and onSplashAdLoad
     * look it up.
     */
    override fun getLayoutId(): Int = R.layout.act_splash_layout
}
