/*
 * Builds an untitled Dialog from a layout at a given gravity, with wrap-content height. The dialog
 * is returned without being shown.
 */
package com.seltarel.office.utils.dialog

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.Window

/** Dialogs that show a layout at the given gravity. */
object PopUpDialog {
    /**
     * Width wraps the content.
     */
    fun btmWrapLog(context: Context, layoutId: Int, gravity: Int): Dialog =
        create(context, layoutId, gravity, ViewGroup.LayoutParams.WRAP_CONTENT)

    /**
     * Width fills the screen.
     */
    fun btmMatchLog(context: Context, layoutId: Int, gravity: Int): Dialog =
        create(context, layoutId, gravity, ViewGroup.LayoutParams.MATCH_PARENT)

    private fun create(context: Context, layoutId: Int, gravity: Int, width: Int): Dialog {
        val dialog = Dialog(context)
        // Must come before setContentView, since a window feature cannot be requested once content
        // is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layoutId)
        dialog.window?.setGravity(gravity)
        // Only the width varies between the two builders; the height always wraps.
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        return dialog
    }
}
