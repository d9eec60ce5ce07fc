/*
 * Shows the installed version name, formatted into the banben string resource. The test in this
 * document expects the result for version 1.0.
 */
package com.seltarel.office.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.seltarel.lib_base.LibBaseActivity
import com.seltarel.office.R

/** About us: the app's name and version. */
class VersionActivity : LibBaseActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, VersionActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.act_version_layout

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        setStatusBar()
        findViewById<ImageView>(R.id.backClick).setOnClickListener { finish() }
        // The version is read at run time from the app's own package info, so this screen needs no
        // change when the version changes.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        // versionName is passed as the format argument of the banben string resource.
        findViewById<TextView>(R.id.versionTv).text = getString(R.string.banben, versionName)
    }
}
