/*
 * Gives each install a lasting device id stored in SharedPreferences.
 */
package com.seltarel.office.utils

import android.content.Context
import com.seltarel.lib_base.utils.SPUtil
import java.util.UUID

object MathUtils {
    /** This install's device id: made once, then kept in "device"/"blue_id". */
    @Synchronized
    @JvmStatic
    fun getDeviceId(context: Context): String {
        val saved = SPUtil.getString(context, "device", "blue_id")
        // A blank saved value counts as missing and is replaced.
        if (!saved.isNullOrBlank()) return saved
        // A random UUID without its four dashes: 32 hex characters.
        val id = UUID.randomUUID().toString().replace("-", "")
        SPUtil.save(context, "device", "blue_id", id)
        return id
    }
}
