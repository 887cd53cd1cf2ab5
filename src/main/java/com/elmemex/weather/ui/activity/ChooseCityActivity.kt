/*
 * Lets the user pick a city in one of three ways: their current location, a text search, or a
 * preset hot-city grid. Each choice is posted over EventBus as an addCity message, and then the
 * activity closes. initData loads every row of a bundled CSV, chosen by the global language, into
 * allList. The text watcher then filters allList into list in place and notifies searchAdapter,
 * which was built from list. A successful location fix is cached in cityBean, so the next tap on
 * locationCity sends that city, and this path skips the network check that chooseCity applies.
 */
package com.elmemex.weather.ui.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.NetworkUtils
import com.elmemex.base.util.toast
import com.elmemex.weather.adapter.ChooseCityAdapter
import com.elmemex.weather.adapter.HotCityAdapter
import com.elmemex.weather.base.HOT_CITY
import com.elmemex.weather.base.adapter.BaseRecyclerAdapter
import com.elmemex.weather.bean.CityBean
import com.elmemex.weather.bean.CityDataBean
import com.elmemex.weather.R
import com.elmemex.weather.ui.LocationViewModel
import com.elmemex.weather.ui.RequestLocationDialog
import com.elmemex.weather.utils.EventBusMsg
import com.elmemex.weather.utils.MsgType
import com.elmemex.weather.utils.readCsv
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_choose_city.*
import org.greenrobot.eventbus.EventBus

class ChooseCityActivity : BaseActivity(),
    BaseRecyclerAdapter.OnItemClickListener {

    /**
     * The factory builds the model with Class.newInstance, so LocationViewModel must have an
     * accessible no-argument constructor.
     */
    private val viewModel: LocationViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return modelClass.newInstance()
            }
        }).get(LocationViewModel::class.java)
    }

    private val requestLocationDialog by lazy {
        RequestLocationDialog(this)
    }

    /**
     * This is evaluated once, on first access; both a null intent and a missing extra give false.
     */
    private val isFirst by lazy { intent?.getBooleanExtra(IS_FIRST, false) ?: false }
    private var hotAdapter: HotCityAdapter? = null

    override fun getLayoutId(): Int = R.layout.activity_choose_city

    private var list: ArrayList<Any> = arrayListOf()
    private var allList: ArrayList<Any> = arrayListOf()
    private var searchAdapter: ChooseCityAdapter? = null
    private var cityBean: CityBean? = null
    override fun initView() {
        ImmersionBar.with(this).statusBarColor(R.color.transparent)
            .statusBarDarkFont(true).init()
        initClick()

        locationCity.setOnClickListener {
            // Null means no location has succeeded yet, so the tap goes through the permission
            // dialog with request code 11 instead of sending a city.
            if (cityBean == null) {
                requestLocationDialog.requestAction(this, 11)
            } else {
                EventBus.getDefault().post(EventBusMsg().apply {
                    type = MsgType.addCity
                    data = cityBean
                })
                finish()
            }

        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only requestCode is compared, against the 11 passed in initView. On success the bean is
        // cached for the next tap and its city is shown; on failure the label becomes a
        // tap-to-retry prompt.
        if (requestCode == 11) {
            viewModel.startLocation({ bean ->
                cityBean = bean
                locationCity?.text = bean.city
            }, {
                locationCity?.text = "定位失败，点击重试"
            })
        }
    }

    private fun initClick() {
        textSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //只保留提示文字，去掉上次的搜索结果
                var i = 0
                // Uses a manual index because removeAt shifts later items down, and i advances
                // only past kept String headers. For example, ["A", bean, bean, "B"] removes index
                // 1 twice, then keeps "B", leaving ["A", "B"].
                while (list.size > i) {
                    if (list[i] !is String) {
                        list.removeAt(i)
                    } else {
                        i++
                    }
                }
                // A null or empty query adds nothing, so only the headers remain. Otherwise a row
                // is kept when any non-null province, county or city field contains the text,
                // case-sensitively.
                list.addAll(allList.filter {
                    it is CityDataBean && !s.isNullOrEmpty() && (it.province != null && it.province.contains(
                        s
                    ) || it.county != null && it.county.contains(
                        s
                    ) || it.city != null && it.city.contains(s))
                })
                searchAdapter?.notifyDataSetChanged()
            }

            override fun afterTextChanged(s: Editable?) {
                // The hot-city grid comes back only for zh_CN, because initData hides it for every
                // other language.
                if (s.isNullOrEmpty()) {
                    listOf(searchResultView, deleteIcon).forEach { it.visibility = View.GONE }
                    if (language == Language.zh_CN) {
                        visible(hotCity)
                    }
                } else {
                    listOf(hotCity).forEach { it.visibility = View.GONE }
                    visible(searchResultView, deleteIcon)
                }
            }
        })
        back.setOnClickListener { finish() }
        deleteIcon.setOnClickListener {
            textSearch.setText("")
        }
    }

    override fun initData() {
        super.initData()
        //初始化数据，bean类用的是koltin里面的data类
        if (language == Language.zh_CN) {
            // allList is filled once here, and every search and hot-city lookup scans it.
            allList = assets.open("cityidloc-20180625.csv").readCsv()
        } else {
            hotCity.visibility = View.GONE
            allList = assets.open("globalcities.csv").readCsv()
        }

        searchAdapter =
            ChooseCityAdapter(
                this,
                list,
                R.layout.item_choose_city
            )
        searchResultView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        searchResultView.adapter = searchAdapter
        searchAdapter!!.setListent(this)

        hotAdapter = HotCityAdapter(
            this,
            HOT_CITY,
            R.layout.item_hot_city
        )
        hotCity.adapter = hotAdapter
        hotCity.layoutManager = GridLayoutManager(this, 3)
        // Takes the first row whose city, county or province contains the tapped label. The cast
        // and the !! operators throw on a non-CityDataBean row or a null field before a match is
        // found. The empty catch absorbs that, so the activity still finishes with nothing posted.
        hotAdapter!!.setListent { view, _ ->
            val t = view.findViewById<TextView>(R.id.hotCity).text
            try {
                allList.find {
                    (it as CityDataBean).city!!.contains(t) || it.county!!.contains(t) || it.province!!.contains(
                        t
                    )
                }
                    ?.run { chooseCity(this as CityDataBean) }
            } catch (e: Exception) {

            }
            finish()
        }

    }

    /**
     * Taps on header rows, which are not CityDataBean, send nothing but still close the activity.
     */
    override fun onItemClick(view: View, position: Int) {
        val city = searchAdapter?.getItem(position)
        if (city is CityDataBean) {
            chooseCity(city)
        }
        finish()
    }

    private fun chooseCity(item: CityDataBean) {
        // Both checks must pass. Otherwise a toast reports that adding the city failed for lack of
        // network, no message is posted, and callers still call finish.
        if (NetworkUtils.isAvailable(this) && NetworkUtils.isConnected(this)) {
            // Copies the CSV row into a CityBean, with id becoming cityCode. It is wrapped as an
            // addCity EventBusMsg, the same shape the located-city path posts.
            EventBus.getDefault().post(CityBean().apply {
                cityCode = item.id
                city = item.city
                province = item.province
                county = item.county
                address = item.address
                longitude = item.longitude
                latitude = item.latitude
            }.let {
                EventBusMsg().apply {
                    type = MsgType.addCity
                    data = it
                }
            })
        } else {
            toast("没有网络，添加城市失败")
        }
    }

    companion object {
        private const val IS_FIRST = "first_sss"

        /**
         * isFirst defaults to false and is stored under IS_FIRST, which the lazy isFirst property
         * reads back.
         */
        fun getIntent(context: Context, isFirst: Boolean = false): Intent =
            Intent(context, ChooseCityActivity::class.java).apply {
                putExtra(IS_FIRST, isFirst)
            }
    }
}
