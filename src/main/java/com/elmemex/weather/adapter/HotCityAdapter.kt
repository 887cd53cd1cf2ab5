/*
 * Puts each String entry into the hotCity text view of the item layout; an entry of another type,
 * or a null holder, leaves the row as it was inflated or recycled.
 */
package com.elmemex.weather.adapter

import android.content.Context

import com.elmemex.weather.R
import com.elmemex.weather.base.adapter.BaseRecyclerAdapter
import com.elmemex.weather.base.adapter.BaseRecyclerHolder

class HotCityAdapter(context: Context, list: ArrayList<Any>, itemLayoutId: Int) : BaseRecyclerAdapter<Any>(context,list,itemLayoutId) {
    override fun convert(holder: BaseRecyclerHolder?, item: Any?, position: Int) {
        if (item is String&&holder!=null)
            holder.setText(R.id.hotCity,item)
    }
}
