package com.seltarel.office.utils

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk

/** Starts the ad SDK once and hands out its manager. */
object TTAdManagerHolder {
    private const val APP_ID = "5000001"

    fun init(context: Context) {
        if (!TTAdSdk.isInitSuccess()) {
            TTAdSdk.init(context.applicationContext, TTAdConfig.Builder().appId(APP_ID).appName("办公文档").build())
        }
    }

    fun get(): TTAdManager = TTAdSdk.getAdManager()
}
