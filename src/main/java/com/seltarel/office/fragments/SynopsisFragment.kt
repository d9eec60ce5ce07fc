/*
 * Shows a randomly chosen study count in the synopsis layout when its view is created.
 */
package com.seltarel.office.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.seltarel.lib_base.LibBaseFragment
import com.seltarel.office.R

import kotlin.random.Random

class SynopsisFragment(broatcastId:String = ""):LibBaseFragment() {
    override fun getLayoutId()= R.layout.frg_synopsis_layout
    private var broId=broatcastId
    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        initData()
    }

    private fun initView() {
        // nextInt(2000) gives 0 to 1999, so the text reads like "1532people have studied".
        val random = Random.nextInt(2000)//生成随机数
        view?.findViewById<TextView>(R.id.numberTv)!!.text = "${random}people have studied"
    }

    private fun initData() {
    }
}
