package com.seltarel.office.utils

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk

/** Starts the ad SDK once and hands out its manager. */
object TTAdManagerHolder {
    fun init(context: Context) {
        if (!TTAdSdk.isInitSuccess()) TTAdSdk.init(context.applicationContext)
    }

    fun get(): TTAdManager = TTAdSdk.getAdManager()
}
