/*
 * A view holder whose setters look up a view by id and return the holder, so calls chain.
 */
package com.elmemex.weather.base.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class BaseRecyclerHolder private constructor(val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        /**
         * The only way to build one, since the constructor is private.
         */
        fun getRecyclerHolder(context: Context, itemView: View) = BaseRecyclerHolder(context, itemView)
    }

    /**
     * Looks the view up again on every call. A missing id or a view that is not a TextView throws.
     */
    fun setText(viewId: Int, text: CharSequence?) = apply {
        itemView.findViewById<TextView>(viewId).text = text
    }

    fun setImage(viewId: Int, resId: Int) = apply {
        itemView.findViewById<ImageView>(viewId).setImageResource(resId)
    }
}
