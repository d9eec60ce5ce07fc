/*
 * Shows a payment screen whose buttons close it, open PayProtocolActivity, or start an Alipay
 * purchase with id 21. The purchase runs in toAliPay. The backend creates an order on an IO
 * coroutine, and the Alipay PayTask then runs on a separate thread with the sign the backend
 * returned. The result is handled on the main thread. A successful payment is recorded by writing
 * "1" to the pay_status preference, which SettingActivity resets to "0" on logout.
 */
package com.seltarel.office.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alipay.sdk.app.PayTask
import com.contrast.backend.ContrastBackend
import com.contrast.backend.entity.response.AliPayOrderResponseData
import com.gyf.immersionbar.ImmersionBar
import com.seltarel.lib_base.LibBaseActivity
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.lib_base.utils.ToastUtil
import com.seltarel.office.R
import com.seltarel.office.utils.MathUtils
import com.seltarel.office.utils.payutils.PayResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PayActivity : LibBaseActivity() {
    private var clickNumber = 0

    companion object{
        fun startActivity(context: Context) {
            val intent = Intent(context, PayActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_pay_layout
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
    }

    private fun initView() {
        ImmersionBar.with(this)
            .init()
        setStatusBar()
        val backClick = findViewById<ImageView>(R.id.backClick)
        backClick.setOnClickListener { finish() }

        val topayClick = findViewById<TextView>(R.id.topayClick)
        topayClick.setOnClickListener {
            PayProtocolActivity.startActivity(mContext)
        }

        val toPayClick = findViewById<TextView>(R.id.toPayClick)
        toPayClick.setOnClickListener {
            toAliPay(21)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun getVipData() {
        MathUtils.getDeviceId(mContext)
    }

    /**
     * This is the result status treated as a successful payment, compared as a string against
     * PayResult.resultStatus.
     */
    val REQUEST_STATUS = "9000"

    private fun toAliPay(id: Int) {
        val deviceId = MathUtils.getDeviceId(mContext)
        clickNumber += 1
        lifecycleScope.launch (Dispatchers.IO){
            val instance = ContrastBackend.getInstance(mContext)
            // The device id is sent with the order request. When base.success is false, nothing
            // further happens and no message is shown.
            val base = instance.createOrderByAliPay(id,deviceId)
            if (base.success){
                // payV2 waits until the Alipay flow finishes, so it runs on its own thread instead
                // of the UI thread.
                Thread {
                    val payTask = PayTask(this@PayActivity)
                    val result = payTask.payV2((base.data as AliPayOrderResponseData).sign, true)


                    // This switches back to the main thread because toasts must be shown there.
                    // Any status other than REQUEST_STATUS is reported as a failure and leaves
                    // pay_status unchanged.
                    lifecycleScope.launch (Dispatchers.Main){
                        val payResult = PayResult(result);
                        val resultStatus = payResult.resultStatus
                        if (TextUtils.equals(resultStatus, REQUEST_STATUS)) {
                            SPUtil.save(mContext,"pay_status","pay_status_key","1")
                            ToastUtil.showShort(mContext,"支付成功")
                        }else{
                            ToastUtil.showShort(mContext,"支付失败")
                        }
                    }
                }.start()
            }
        }
    }
}
