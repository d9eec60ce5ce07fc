package com.seltarel.office.utils

import android.content.Context

object CacheUtils {
    /** Empties the app's internal cache folder, keeping the folder itself. */
    fun cleanInternalCache(context: Context) {
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
