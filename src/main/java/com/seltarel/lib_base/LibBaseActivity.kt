package com.seltarel.lib_base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar

/**
 * Base screen: inflates getLayoutId() and hands on to onBaseCreate.
 */
abstract class LibBaseActivity : AppCompatActivity() {
    lateinit var mContext: Context

    abstract fun getLayoutId(): Int

    abstract fun onBaseCreate(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(getLayoutId())
        onBaseCreate(savedInstanceState)
    }

    /** Light status bar with dark icons, the content laid out below it. */
    fun setStatusBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).init()
    }
}
