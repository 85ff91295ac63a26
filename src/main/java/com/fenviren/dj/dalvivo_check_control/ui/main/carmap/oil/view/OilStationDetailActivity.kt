/*
 * Shows one fuel station's details and lets the driver pick an oil type and then a gun number
 * before paying. initData splits the comma-separated extra into the task number, oil number,
 * station id, operator id and photo URL, then asks the view model for the station detail.
 * startObserve sends the detail state to handleOilStationDetailData, which fills in the name and
 * address and both grids, and preselects the oil entry whose oilNo matches the extra. Picking
 * another oil type clears the gun choice and reloads the gun grid. btn_pay either opens the tip
 * dialog or passes the choices as JSON to OilPayActivity.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.view

import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.OilGunNoAdapter
import com.fenviren.dj.dalvivo_check_control.adapter.OilNoAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model.OilPayBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model.OilPricesInfo
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model.OilStationDetailBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.viewmodel.OilStationsViewModel
import com.fenviren.dj.dalvivo_check_control.widget.dialog.OilPayTipsDialog
import kotlinx.android.synthetic.main.activity_oil_station_detail.*

/**
 * 加油站详情页
 */
class OilStationDetailActivity : BaseMVVMActivity<OilStationsViewModel>(){
    // Comma-separated positional string that initData reads by index. It is empty when the extra
    // is missing.
    private val mOilStationInfo: String by extraDelegate("oilStationInfo", "")
    private var mTaskNo: String? = null  //任务号
    private var mOilStationId: String? = null  //加油站id
    private var mOperatorId: String? = null  //司机ID
    private var mPhotoUrl: String? = null  //车辆图片地址
    // Starts from the extra value and is overwritten when an oil type is tapped.
    // handleOilStationDetailData matches it against oilPrices to choose the default entry.
    private var mOilNo: Int? = null  //选中油枪的OilNo
    private var mOilNoName: String? = null  //选中油枪的OilNoName
    private var mGunNo: Int? = null  //选中枪号的GunNo
    private var mGunNoName: String? = null  //选中枪号的GunNoName
    private var mPriceGun: Int? = null  //选中油枪介质的加油站单价
    private var mPriceUnit: Int? = null  //选中油枪介质的集团的计量标准
    private var mStationLatLng: LatLng? = null
    // Limit that the computed straight-line distance is compared with on pay. When it is null the
    // check is skipped and the pay page opens directly.
    private var mPersonToGasDistance: Double? = null
    private var mOilStationName: String? = null

    // The callback opens the pay page on true and finishes the activity on false. onDestroy reads
    // this property, so the dialog is created there if it was never shown.
    private val mOilPayTipsDialog: OilPayTipsDialog by lazy {
        OilPayTipsDialog(this, mOilPayTipsDialogCallback)
    }

    /**
     * 加油失败弹框回调
     */
    private val mOilPayTipsDialogCallback: (pay: Boolean) -> Unit ={
        if (it) goToOilPayPage() else finish()
    }

    // Both adapters start with null data and are filled later through replaceData.
    private val mOilNoAdapter: OilNoAdapter by lazy {
        OilNoAdapter(this, null)
    }

    private val mOilGunNoAdapter: OilGunNoAdapter by lazy {
        OilGunNoAdapter(this, null)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_oil_station_detail
    }

    // Dismisses the dialog and removes this activity from AppManager, undoing the addActivity call
    // in initData.
    override fun onDestroy() {
        super.onDestroy()
        mOilPayTipsDialog.dismissDialog()
        AppManager.instance.finishActivity(this)
    }

    override fun providerVMClass(): Class<OilStationsViewModel> = OilStationsViewModel::class.java

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        tv_title.text = "加油站详情"
        tv_transfer.visibility = View.GONE

        initOilNoRecyclerView()
        initGunNoRecyclerView()
    }

    override fun initData() {
        super.initData()
        AppManager.instance.addActivity(this)
        // Fields are read by position. For example, "T1,92,S1,O1,url" gives task T1, oil number
        // 92, station S1, operator O1 and photo url. toIntOrNull turns a non-numeric oil field
        // into null, so no oil entry is preselected.
        val oilStationInfo = mOilStationInfo.split(",")
        mTaskNo = oilStationInfo[0] //任务号
        mOilNo = oilStationInfo[1].toIntOrNull()  //选中油枪的OilNo
        mOilStationId = oilStationInfo[2]  //加油站id
        mOperatorId = oilStationInfo[3]  //司机ID
        mPhotoUrl = oilStationInfo[4]  //车辆图片地址
        getOilStationDetail()
    }

    override fun initListener() {
        super.initListener()
        //跳转支付选择枪号
        btn_pay.clickWithTrigger{
            // A gun must be chosen first. The oil-type fields are set either by the default
            // selection or by an oil click.
            if (mGunNo == null) {
                toast("请选择枪号")
                return@clickWithTrigger
            }
            //计算距离
            val distance: Double = AMapUtils.calculateLineDistance(mStationLatLng,
                LatLng(PreferencesUtils.mLat.toDouble(), PreferencesUtils.mLng.toDouble())).toDouble()
            //人物到加油站的距离大于后台返回的距离码提示弹窗提示加油失败
            if (mPersonToGasDistance != null && distance > mPersonToGasDistance!!) {
                // Reached only when the stored user coordinates are farther from the station than
                // the limit, in meters, e.g. 1500 > 1000. An equal distance or a null limit goes
                // to the pay page instead. The dialog's buttons decide between paying anyway and
                // leaving.
                mOilPayTipsDialog.show()
                mOilPayTipsDialog.setOilStationName(mOilStationName ?: "")
            } else {
                goToOilPayPage()
            }
        }
        //选中油枪号点击事件
        mOilNoAdapter.setOnItemClickListener { adapter, view, position ->
            if (position < adapter.data.size) {
                // Tapping an item whose view is already selected changes nothing, so the current
                // choice and the gun grid stay as they are.
                if (!view.isSelected) {
                    val list = adapter.data as MutableList<OilPricesInfo>
                    list.forEach { info ->
                        info.selected = false
                    }
                    val oilPriceInfoData = list[position]
                    // The view was not selected, so this sets the tapped entry to true after every
                    // entry was cleared, keeping a single selection.
                    oilPriceInfoData.selected = !view.isSelected
                    adapter.notifyDataSetChanged()
                    //单价
                    mPriceGun = oilPriceInfoData.priceGun
                    mPriceUnit = oilPriceInfoData.priceUnit
                    mOilNo = oilPriceInfoData.oilNo
                    mOilNoName = oilPriceInfoData.oilName
                    //刷新枪号列表
                    mGunNo = null
                    mGunNoName = null
                    oilPriceInfoData.gunNos?.forEach {
                        it.selected = false //选中枪号变为false
                    }
                    mOilGunNoAdapter.replaceData(oilPriceInfoData.gunNos ?: arrayListOf())
                }
            }
        }
        //选择枪号点击事件
        mOilGunNoAdapter.setOnItemClickListener { adapter, view, position ->
            if (position < adapter.data.size) {
                // Same single-selection pattern as the oil grid, applied to the guns of the
                // current oil entry.
                if (!view.isSelected) {
                    val list = adapter.data as MutableList<OilPricesInfo.GunNosInfo>
                    list.forEach { info ->
                        info.selected = false
                    }
                    val gunNosInfoData = list[position]
                    gunNosInfoData.selected = !view.isSelected
                    // The gun's id becomes the gun number sent to the pay page.
                    mGunNo = gunNosInfoData.id
                    mGunNoName = gunNosInfoData.name
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun loadData() {
    }

    override fun startObserve() {
        super.startObserve()
        // LoadingState and LoadedState show and hide the loading view, and ErrorState shows its
        // message. The detail state passes its bean to handleOilStationDetailData.
        mViewModel?.mOilStationsState?.observe(this, Observer { state ->
            state?.run {
                when (this) {
                    is LoadingState -> showLoading(getString(resId))
                    is LoadedState -> dismissLoading()
                    is ErrorState -> toast(errorMsg)
                    //加油站详情
                    is OilStationsViewModel.OilStationDetailState -> handleOilStationDetailData(oilStationDetailBean)
                }
            }
        })
    }

    /**
     * 油枪号列表
     */
    private fun initOilNoRecyclerView() {
        val oilNoRecyclerView: RecyclerView = findViewById(R.id.recycler_view_oil_no) // 油枪列表
        // Five items per row in a grid.
        oilNoRecyclerView.layoutManager = GridLayoutManager(this@OilStationDetailActivity,5)
        oilNoRecyclerView.adapter = mOilNoAdapter
    }
    /**
     * 枪号列表
     */
    private fun initGunNoRecyclerView() {
        val oilGunNoRecyclerView: RecyclerView = findViewById(R.id.recycler_view_gun_no) // 枪号列表
        // Five items per row in a grid, matching the oil grid.
        oilGunNoRecyclerView.layoutManager = GridLayoutManager(this@OilStationDetailActivity,5)
        oilGunNoRecyclerView.adapter = mOilGunNoAdapter
    }

    /**
     * 获取加油站信息
     */
    private fun getOilStationDetail() {
        // The request is made only when a station id was parsed from the extra.
        mOilStationId?.let{ oilStationId ->
            mViewModel?.getOilStationDetail(oilStationId, mOperatorId!!)
        }
    }

    /**
     * 处理加油站信息
     */
    private fun handleOilStationDetailData(detailBean: OilStationDetailBean?){
        // A null bean leaves the screen and all stored fields unchanged.
        if (detailBean == null){
            return
        }
        mPersonToGasDistance = detailBean.personToGasDistance
        mStationLatLng = LatLng(detailBean.gasAddressLatitude, detailBean.gasAddressLongitude)
        //加油站名字
        mOilStationName = detailBean.gasName
        tv_oil_station_name.text = detailBean.gasName
        //加油站地址
        tv_address.text = detailBean.gasAddress
        //油枪列表
        val oilPricesList = detailBean.oilPrices
        // Takes the first entry whose oilNo equals the current mOilNo. If none matches, nothing is
        // highlighted, the name and price fields become null and the gun grid stays empty.
        val oilPriceInfoS = oilPricesList?.firstOrNull {
           it.oilNo == mOilNo
        }
        //列表默认选中
        oilPriceInfoS?.selected = true
        mOilNoName = oilPriceInfoS?.oilName
        mPriceGun = oilPriceInfoS?.priceGun
        mPriceUnit = oilPriceInfoS?.priceUnit
        mOilNoAdapter.replaceData(oilPricesList ?: arrayListOf())

        // The gun grid is filled only for the preselected entry. Otherwise it waits for an oil
        // click.
        oilPriceInfoS?.run {
            mOilGunNoAdapter.replaceData(gunNos ?: arrayListOf())
        }
    }

    private fun goToOilPayPage() {
        // Logs the current selection before the page change.
        loge(
            "goToOilPayPage==" + mGunNo + "//" + mGunNoName + "//"
                + mOilNoName + "//" + mOilNo + "//" + mOperatorId
                + "//" + mPriceGun + "//" + mPriceUnit
        )
        // Arguments are positional. Station id, station name, photo URL and task number fall back
        // to empty strings, while the gun, oil, operator and price values are expected to be set
        // by this point.
        val oilPayBean = OilPayBean(
            mOilStationId?: "",
            mOilStationName?: "",
            mPhotoUrl?: "",
            mGunNo!!,
            mGunNoName!!,
            mOilNoName!!,
            mOilNo!!,
            mOperatorId!!,
            mPriceGun!!,
            mPriceUnit!!,
            mTaskNo?: ""
        )
        // The selection is serialised to JSON and sent under the key "oilPayInfo" for
        // OilPayActivity to read.
        val jsonOilPayBean = GsonUtils.toJson(oilPayBean)
        val intent = Intent(this, OilPayActivity::class.java)
        intent.putExtra("oilPayInfo", jsonOilPayBean)
        startActivity(intent)
    }
}
