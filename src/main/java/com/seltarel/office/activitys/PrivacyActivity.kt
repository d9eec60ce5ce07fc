/*
 * Shows one of two text blocks, tv1 or tv2, under a matching title, chosen by the "id" extra
 * passed to startActivity. The back arrow closes the screen.
 */
package com.seltarel.office.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.seltarel.lib_base.LibBaseActivity
import com.seltarel.office.R

class PrivacyActivity : LibBaseActivity() {
    companion object{
        fun startActivity(context: Context,id:Int) {
            val intent = Intent(context, PrivacyActivity::class.java)
            intent.putExtra("id",id)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_privacy_layout
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
            .init()
        setStatusBar()

        val backClick = findViewById<ImageView>(R.id.backClick)
        backClick.setOnClickListener { finish() }

       // Only id 0 selects the zhengce title and tv1. Any other value, including the -1 default
       // when no extra was passed, selects the xieyi title and tv2. Each branch sets the
       // visibility of both views, so exactly one text shows whatever the layout's defaults are.
       if (intent.getIntExtra("id",-1) == 0){
           val titleTv = findViewById<TextView>(R.id.titleTv)
           titleTv.text = mContext.resources.getString(R.string.zhengce)
            val tv1 = findViewById<TextView>(R.id.tv1)
            tv1.visibility = View.VISIBLE
           val tv2 = findViewById<TextView>(R.id.tv2)
           tv2.visibility = View.GONE

        }else{

           val titleTv = findViewById<TextView>(R.id.titleTv)
           titleTv.text = mContext.resources.getString(R.string.xieyi)

           val tv1 = findViewById<TextView>(R.id.tv1)
           tv1.visibility = View.GONE
           val tv2 = findViewById<TextView>(R.id.tv2)
           tv2.visibility = View.VISIBLE

       }
    }
}
