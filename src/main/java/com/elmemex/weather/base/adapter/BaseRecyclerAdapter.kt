/*
 * Generic list adapter. Subclasses fill each row in convert, and the adapter wires tap and
 * long-press listeners that report the row's current position. The list is held by reference, so
 * callers who change it must also call the matching notify method.
 */
package com.elmemex.weather.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter over [list]: each row inflates [itemLayout] and is bound by [convert]; taps and
 * long presses go to the listeners with the row's position.
 */
abstract class BaseRecyclerAdapter<T>(val context: Context, val list: ArrayList<T>, val itemLayout: Int) :
    RecyclerView.Adapter<BaseRecyclerHolder>() {

    val inflater: LayoutInflater = LayoutInflater.from(context)
    private var listener: OnItemClickListener? = null
    private var longListener: OnLongItemClickListener? = null

    fun interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    fun interface OnLongItemClickListener {
        fun onLongItemClick(view: View, position: Int)
    }

    /**
     * Called from onBindViewHolder with list[position]; the nullable types leave room for lists
     * holding nulls.
     */
    abstract fun convert(holder: BaseRecyclerHolder?, item: T?, position: Int)

    /**
     * Gives null for an out-of-range position instead of throwing.
     */
    fun getItem(position: Int): T? = list.getOrNull(position)

    /**
     * Only one tap listener is held; a new one replaces the old.
     */
    fun setListent(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setLongListener(listener: OnLongItemClickListener) {
        longListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerHolder =
        BaseRecyclerHolder.getRecyclerHolder(context, inflater.inflate(itemLayout, parent, false))

    override fun onBindViewHolder(holder: BaseRecyclerHolder, position: Int) {
        convert(holder, list[position], position)
        // The position is read at tap time from adapterPosition, not captured at bind time, so
        // rows moved since binding still report where they are now. During a pending change this
        // can be NO_POSITION (-1).
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.adapterPosition) }
        holder.itemView.setOnLongClickListener {
            longListener?.onLongItemClick(it, holder.adapterPosition)
            // The press counts as handled only when a long listener is set; otherwise it passes
            // on, for example to the tap handling.
            longListener != null
        }
    }

    override fun getItemCount() = list.size
}
