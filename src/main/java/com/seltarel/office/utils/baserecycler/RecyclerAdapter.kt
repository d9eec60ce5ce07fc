/*
 * A generic adapter that holds a reference to the caller's list. Subclasses pick a layout per view
 * type and bind each item. One optional click listener receives the tapped view and its position.
 */
package com.seltarel.office.utils.baserecycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Binds each item of a list the caller keeps; a tap on a row goes to the click listener. */
abstract class RecyclerAdapter<T>(private val list: List<T>) : RecyclerView.Adapter<RecyclerViewHolder>() {
    /**
     * Null until set; taps before that do nothing.
     */
    private var onItemClick: ((View, Int) -> Unit)? = null

    abstract fun bindData(holder: RecyclerViewHolder, item: T, position: Int)

    abstract fun getLayoutIdType(viewType: Int): Int

    fun setOnItemClickListener(listener: (View, Int) -> Unit) {
        onItemClick = listener
    }

    /**
     * The viewType goes to getLayoutIdType, so subclasses can return a different layout per type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder =
        RecyclerViewHolder(LayoutInflater.from(parent.context).inflate(getLayoutIdType(viewType), parent, false))

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        // The position is read when the tap happens, not at bind time, so it stays right after
        // moves; it can be -1 for a row already removed.
        holder.itemView.setOnClickListener { onItemClick?.invoke(it, holder.adapterPosition) }
        bindData(holder, list[position], position)
    }

    /**
     * The size is read from the caller's list on each call, so changes to it show once the adapter
     * is notified.
     */
    override fun getItemCount(): Int = list.size
}
