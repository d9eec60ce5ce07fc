/*
 * Shows a feedback form with a phone field and a content field. On submit, it checks the phone
 * first and then the content, showing a string-resource toast and stopping at the first empty one.
 * When both are filled, it shows a confirmation toast and closes the screen.
 */
package com.seltarel.office.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.gyf.immersionbar.ImmersionBar
import com.seltarel.lib_base.LibBaseActivity
import com.seltarel.lib_base.utils.ToastUtil
import com.seltarel.office.R

import kotlinx.android.synthetic.main.act_feedback_layout.*

class FeedBackActivity : LibBaseActivity() {
    override fun getLayoutId(): Int = R.layout.act_feedback_layout
    companion object{
        fun startActivity(context: Context){
            context.startActivity(Intent(context, FeedBackActivity::class.java))
        }
    }
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        submitBtn.setOnClickListener {
            val phone = phoneEt.text.toString()
            val content = contentEt.text.toString()

            // TextUtils.isEmpty is true only for a zero-length string, so input made only of
            // spaces passes this check.
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurushouji))
                return@setOnClickListener
            }else if (TextUtils.isEmpty(content)){
                ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shuruyijian))
                return@setOnClickListener
            }
            // This is reached only when both fields are non-empty.
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.tijiao))
            finish()
        }
        // The back control simply closes the screen and discards the typed input.
        backClick.setOnClickListener{finish()}
    }
}
