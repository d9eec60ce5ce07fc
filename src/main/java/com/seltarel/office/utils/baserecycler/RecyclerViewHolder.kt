/*
 * Looks up child views of the row and sets text on them.
 */
package com.seltarel.office.utils.baserecycler

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each call searches the view tree again, with no caching. The type T is not checked, so
     * asking for the wrong type fails with ClassCastException where the result is used.
     */
    fun <T : View> findViewById(id: Int): T = itemView.findViewById(id)

    fun setText(id: Int, text: CharSequence?) {
        findViewById<TextView>(id).text = text
    }
}
