/*
 * Shows a short toast from any thread by moving the work to the main looper when needed.
 */
package com.seltarel.lib_base.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/** Short toasts, shown on the main thread whichever thread asks. */
object ToastUtil {
    @JvmStatic
    fun showShort(context: Context, message: String?) {
        // The application context keeps the toast from holding on to an activity.
        val app = context.applicationContext
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, message, Toast.LENGTH_SHORT).show()
        } else {
            // When called from a worker thread, the toast is posted to the main looper through a
            // new Handler.
            Handler(Looper.getMainLooper()).post { Toast.makeText(app, message, Toast.LENGTH_SHORT).show() }
        }
    }
}
