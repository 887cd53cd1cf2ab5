/*
 * Shows a mixed list in one RecyclerView. CityDataBean entries use the item layout given to the
 * constructor and put showAddress into R.id.city. Every other entry gets view type 101 and the
 * item_choose_city_1 layout, and if it is a String its text goes into R.id.address.
 * getItemViewType picks the type from the entry's class, onCreateViewHolder inflates the layout
 * for that type, and convert binds using the same test.
 */
package com.elmemex.weather.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.elmemex.weather.R
import com.elmemex.weather.base.adapter.BaseRecyclerAdapter
import com.elmemex.weather.base.adapter.BaseRecyclerHolder
import com.elmemex.weather.bean.CityDataBean

class ChooseCityAdapter(context: Context, list: ArrayList<Any>, itemLayoutId: Int) : BaseRecyclerAdapter<Any>(context,list,itemLayoutId) {

    private val ITEM_VIEW_TYPE=101
    private val ITEM_VIEW_LAYOUT_ID= R.layout.item_choose_city_1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerHolder {
        val view:View
        if (viewType==ITEM_VIEW_TYPE)
            view=inflater.inflate(ITEM_VIEW_LAYOUT_ID,parent,false)
        else
            view=inflater.inflate(itemLayout,parent,false)
        return BaseRecyclerHolder.getRecyclerHolder(context,view)
    }
	
    override fun convert(holder: BaseRecyclerHolder?, item: Any?, position: Int) {
        if (this.getItemViewType(position)!=ITEM_VIEW_TYPE){
            if (item is CityDataBean&&holder!=null)
                holder.setText(R.id.city,item.showAddress)}
        else{
            if (item is String&&holder!=null)
                holder.setText(R.id.address,item)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Every entry that is not a CityDataBean gets ITEM_VIEW_TYPE, not just Strings; convert
        // binds such an entry only if it is a String.
        return if (list[position] is CityDataBean)
            super.getItemViewType(position)
        else
            ITEM_VIEW_TYPE
    }
}
