/*
 * First-run guide screen, opened through the companion's startActivity. It sets up the system bars
 * with ImmersionBar's default setup, not setStatusBar.
 */
package com.seltarel.office.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.seltarel.lib_base.LibBaseActivity
import com.seltarel.office.MainActivity
import com.seltarel.office.R

/** First-run guide; its button leads on to the main screen. */
class GuidanceActivity : LibBaseActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, GuidanceActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.act_guidance_layout

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        findViewById<TextView>(R.id.startClick).setOnClickListener {
            // The main screen opens first, then this one finishes, so Back from the main screen
            // does not return to the guide.
            MainActivity.startActivity(mContext)
            finish()
        }
    }
}
