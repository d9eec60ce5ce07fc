/*
 * Settings screen whose only action besides going back is logging out.
 */
package com.seltarel.office.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.seltarel.lib_base.LibBaseActivity
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.office.MainActivity
import com.seltarel.office.R
import com.seltarel.office.utils.ActivityManager

class SettingActivity : LibBaseActivity() {
    companion object{
        fun startActivity(context: Context) {
            val intent = Intent(context, SettingActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.act_setting_layout

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
        setStatusBar()
        val backClick = findViewById<ImageView>(R.id.backClick)
        backClick.setOnClickListener { finish() }

        val outClick = findViewById<TextView>(R.id.outClick)
        // Logging out stores null as the apptoken and resets pay_status to "0", undoing the "1"
        // that PayActivity writes on a successful payment. It then calls ActivityManager.exit()
        // and afterwards starts MainActivity, so the new screen is opened only after the exit
        // call.
        outClick.setOnClickListener {
            SPUtil.save(mContext,"apptoken","apptoken_key",null)
            SPUtil.save(mContext,"pay_status","pay_status_key","0")
            ActivityManager.exit()
            MainActivity.startActivity(mContext)
        }

    }
}
