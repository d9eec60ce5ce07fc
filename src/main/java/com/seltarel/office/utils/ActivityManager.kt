/*
 * Keeps a list of activities so that exit can finish them together.
 */
package com.seltarel.office.utils

import android.app.Activity

/** The screens that exit() closes together. */
object ActivityManager {
    /**
     * Strong references: an added activity stays in the list until exit clears it.
     */
    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun exit() {
        // An activity added twice is finished once, since the first finish makes isFinishing true.
        activities.forEach { if (!it.isFinishing) it.finish() }
        activities.clear()
    }
}
