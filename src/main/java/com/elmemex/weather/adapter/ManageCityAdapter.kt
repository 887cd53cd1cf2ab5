/*
 * Binds each ManageCityBean to its row: the city, address and temperature text plus the icon.
 * Every call is null-safe. An exception from any setter is swallowed, which skips the remaining
 * setters for that row while other rows still bind.
 */
package com.elmemex.weather.adapter

import android.content.Context

import com.elmemex.weather.R
import com.elmemex.weather.base.adapter.BaseRecyclerAdapter
import com.elmemex.weather.base.adapter.BaseRecyclerHolder
import com.elmemex.weather.bean.ManageCityBean

class ManageCityAdapter(context: Context, list: ArrayList<ManageCityBean>, itemLayoutId: Int) : BaseRecyclerAdapter<ManageCityBean>(context,list,itemLayoutId) {
    override fun convert(holder: BaseRecyclerHolder?, item: ManageCityBean?, position: Int) {
        try {
            holder?.setText(R.id.city, item?.city)
            holder?.setText(R.id.address, item?.address)
            holder?.setText(R.id.wenDu, item?.wendu)
            // With no image the icon is cleared, so a recycled row shows no other city's icon.
            holder?.setImage(R.id.icon, item?.image ?: 0)
        } catch (e: Exception) { }

    }
}
