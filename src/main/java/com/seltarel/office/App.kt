/*
 * Application subclass that keeps a static reference to itself, enables LogUtils logging and
 * builds the single OSSClouds instance that other code reaches through the companion's ossClouds
 * once onCreate has run. It also resets its resources to a default configuration whenever their
 * font scale differs from 1.
 */
package com.seltarel.office

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources

import com.apkfuns.logutils.LogUtils
import com.seltarel.office.utils.OSSClouds

class App : Application() {

    companion object {
        private var app: App? = null
        val instant: App?
            get() = app

        var ossClouds:OSSClouds? = null
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.fontScale != 1f) {//非默认值
            // Calling the overridden getResources here runs the reset below when the new font
            // scale is not the default.
            resources
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun getResources(): Resources {
        val res: Resources = super.getResources()
        if (res.configuration.fontScale != 1f) {//非默认值
            val newConfig = Configuration()
            newConfig.setToDefaults() //设置默认
            res.updateConfiguration(newConfig, res.displayMetrics)
        }
        return res
    }

    override fun onCreate() {
        super.onCreate()
        app = applicationContext as App
        LogUtils.getLogConfig().configAllowLog(true).configShowBorders(true)
        ossClouds = OSSClouds(this)

    }
}
