/*
 * A static protocol screen whose only action is the back arrow, which closes it. It uses the base
 * class's light status bar.
 */
package com.seltarel.office.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.seltarel.lib_base.LibBaseActivity
import com.seltarel.office.R

/** The membership payment protocol. */
class PayProtocolActivity : LibBaseActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, PayProtocolActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.act_pay_protocol_layout

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        setStatusBar()
        findViewById<ImageView>(R.id.backClick).setOnClickListener { finish() }
    }
}
