/*
 * Stores and reads strings in private SharedPreferences files, named by the caller. Each call
 * looks the file up again by name.
 */
package com.seltarel.lib_base.utils

import android.content.Context

/** String values in named SharedPreferences files. */
object SPUtil {
    @JvmStatic
    fun save(context: Context, file: String, key: String, value: String?) {
        // apply changes memory at once and writes to disk later; a null value removes the key, so
        // getString then answers null.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun getString(context: Context, file: String, key: String): String? =
        context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null)
}
