// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, not served by Maven Central): no ad network,
// a placeholder splash ad with a countdown. See TTAdNative.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
