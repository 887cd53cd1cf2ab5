/*
 * Shows the saved cities with their cached weather, lets the user pick or remove one, and reports
 * the result through EventBus. initData walks the shared showCitys list, reads each city's weather
 * JSON from SPUtil under its cityCode, and fills list for the adapter. Taps and long presses come
 * back through the adapter's listener interfaces. A tap posts the row index as chooseCity and
 * closes the screen. A confirmed removal posts the CityBean as deleteCity.
 */
package com.elmemex.weather.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.toast
import com.elmemex.weather.R
import com.elmemex.weather.adapter.ManageCityAdapter
import com.elmemex.weather.base.adapter.BaseRecyclerAdapter
import com.elmemex.weather.bean.CityBean
import com.elmemex.weather.bean.CityWeather
import com.elmemex.weather.bean.ManageCityBean
import com.elmemex.weather.utils.EventBusMsg
import com.elmemex.weather.utils.MsgType
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_manage_city.*

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

class ManageCityActivity : BaseActivity(), BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnLongItemClickListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_manage_city
    }

    private var adapter: ManageCityAdapter? = null
    private val list = ArrayList<ManageCityBean>()

    override
    fun initView() {
        ImmersionBar.with(this).statusBarColor(R.color.transparent).statusBarDarkFont(true).init()
        actionBar1.setCenterText(R.string.cityManager)
        actionBar1.setLeftIcon(R.drawable.ic_back_24dp) {
            finish()
        }
        // The add button replaces this screen with ChooseCityActivity instead of stacking on top
        // of it.
        actionBar1.setRightIcon(R.drawable.ic_add_black_24dp) {
            startActivity(Intent(this,ChooseCityActivity::class.java))
            finish()
        }
        // The adapter gets the same list instance that initData fills and the removal path
        // shrinks, so notifyDataSetChanged is enough to refresh it.
        adapter = ManageCityAdapter(this, list, R.layout.item_city)
        searchResultView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        searchResultView.adapter = adapter!!
        adapter!!.setListent(this)
        adapter!!.setLongListener(this)

    }


    override fun initData() {
        super.initData()
        showCitys.forEach {
            // Null-safe calls mean a null parse result or missing nested fields leave skycon and
            // temperature null.
            val weather: CityWeather? =
                GsonUtils.parseObject(SPUtil.getInstance().getString(it.cityCode), CityWeather::class.java)
            list.add(ManageCityBean().apply {
                address = it.address
                city = it.city
                skycon = weather?.realTimeBean?.result?.skycon
                temperature = weather?.realTimeBean?.result?.temperature
            })
        }
    }
    companion object{
        /**
         * Shared by every instance of this activity; row positions in list index into it.
         */
        val showCitys :ArrayList<CityBean> by lazy {
            ArrayList<CityBean>()
        }
    }

    override fun onItemClick(view: View, position: Int) {
        // Receivers get only the row index, which matches showCitys order.
        EventBus.getDefault().post(EventBusMsg().apply {
            type = MsgType.chooseCity
            data = position
        })
        finish()
    }

    override fun onLongItemClick(view: View, position: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.remove)
        builder.setMessage(R.string.inquiryRemove)
        builder.setPositiveButton(R.string.yes) { _, _ ->
            // the first city cannot be removed
            if (position == 0 ){
                toast(this,R.string.tipsNoRemove)
            }else{
                EventBus.getDefault().post(EventBusMsg().apply {
                    type = MsgType.deleteCity
                    // Only the local list loses the row here; showCitys itself is left unchanged
                    // by this handler.
                    data = showCitys[position]
                })
                list.removeAt(position)
                adapter?.notifyDataSetChanged()
            }
        }
        builder.setNegativeButton(R.string.no) { _, _ -> }
        builder.show()
    }
}
