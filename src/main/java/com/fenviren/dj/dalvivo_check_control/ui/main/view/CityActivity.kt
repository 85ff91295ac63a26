/*
 * Shows a single-select tag list of cities parsed from a JSON extra. When a city is picked, it is
 * stored as the current city in PreferencesUtils, a "changeCity" bus message is sent, and the city
 * name is handed back to the caller. BaseActivity calls the lifecycle hooks, and initData builds
 * the adapter. onResume and onPause bracket the page with setBDPageStart and setBDPageEnd under
 * the same label.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.view

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.backActivitySetResult
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.model.UserInfoBean
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.activity_city.*

class CityActivity : BaseActivity() {

    // Holds the JSON extra read under the key "carInfo". When it is null, initCityAdapter sets no
    // adapter and no selection listener, so the list stays empty.
    private val mCityInfo by extraDelegate<String>("carInfo")

    override fun onResume() {
        super.onResume()
        setBDPageStart("城市切换")
    }

    override fun onPause() {
        super.onPause()
        setBDPageEnd("城市切换")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_city
    }

    override fun initView() {
        initStatusBar(android.R.color.white)
    }

    override fun initData() {
        tv_title.text = "城市选择"
        tv_transfer.visibility = View.GONE
        initCityAdapter()
    }

    override fun initListener() {
        iv_back.clickWithTrigger {
            finish()
        }
    }

    private fun initCityAdapter() {
        // Allows only one tag to be selected at a time, so the select listener receives at most
        // one index.
        fl_city.setMaxSelectCount(1)
        mCityInfo?.let {
            val userInfoBean =
                Gson().fromJson(it, UserInfoBean::class.java)

            // Tag positions match the indices in listCity, and the select listener relies on that
            // to look up the chosen city.
            fl_city.adapter = object : TagAdapter<UserInfoBean.CityInfo>(userInfoBean.listCity) {
                override fun getView(
                    parent: FlowLayout?,
                    position: Int,
                    t: UserInfoBean.CityInfo?
                ): View {
                    val tv =
                        LayoutInflater.from(parent?.context).inflate(
                            R.layout.adapter_item_user_city,
                            parent,
                            false
                        ) as TextView
                    tv.text = t?.cityName
                    return tv
                }
            }
            // Deselecting the only selected tag gives an empty set, so the loop does nothing and
            // no preference changes.
            fl_city.setOnSelectListener { selectPosSet ->
                for (k in selectPosSet) {
                    userInfoBean.listCity[k].apply {
                        PreferencesUtils.mCityName = this.cityName
                        PreferencesUtils.cityCode = this.cityCode
                        // Stores the city's coordinates as strings. They are replaced just below
                        // when this city code equals the located city code.
                        PreferencesUtils.mLat = this.lat.toString()
                        PreferencesUtils.mLng = this.lon.toString()

                        // The chosen city is the located one: keep the located coordinates
                        if (PreferencesUtils.cityCode == PreferencesUtils.mLocCityCode) {
                            PreferencesUtils.mLat = PreferencesUtils.mLocLat
                            PreferencesUtils.mLng = PreferencesUtils.mLocLng
                        }

                        // Sent only after every preference is written, so listeners read the new
                        // city.
                        StringBusState("changeCity").sendBusMsg()

                        // Passes the saved city name back under the key "cityName".
                        backActivitySetResult("cityName" to PreferencesUtils.mCityName)
                    }
                }

            }
        }
    }
}
