package com.seltarel.office

import android.app.Dialog
import com.seltarel.office.activitys.SplashActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest : Screens() {
    @Test
    fun firstLaunchShowsTheConsentDialog() {
        launch(SplashActivity::class.java)
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<android.widget.TextView>(R.id.content)!!.text.contains("《用户协议》"))
    }
}
