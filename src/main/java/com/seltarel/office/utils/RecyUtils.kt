/*
 * Sets a layout manager on a RecyclerView. A null view is ignored because of the safe call.
 */
package com.seltarel.office.utils

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object RecyUtils {
    /**
     * Example: spanCount 3 lays the items out three to a row; GridLayoutManager throws for a count
     * below 1.
     */
    fun setRyLaSpanCount(recyclerView: RecyclerView?, context: Context, spanCount: Int) {
        recyclerView?.layoutManager = GridLayoutManager(context, spanCount)
    }

    fun setRyLayoutManagerVer(recyclerView: RecyclerView?, context: Context) {
        // A vertical list, not reversed.
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    fun setRyLayoutManagerHor(recyclerView: RecyclerView?, context: Context) {
        // A horizontal row, not reversed.
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }
}
