/*
 * Shows a list of fuel stations filtered by a chosen fuel grade, loaded page by page. From a
 * station the user can open navigation or take a photo, and the uploaded photo leads to a detail
 * screen. initData asks the view model for fuel grades, and handleOilNosData builds the grade
 * chips, selects the first one and calls loadData to start the first refresh. Pull-to-refresh and
 * load-more call getOilStations with "refresh" or "more". A single state LiveData sends loading,
 * error, station, grade and upload results back into the handle methods. mOilNo, mOilStationId and
 * mOperatorId are set as the user taps, and later read when building the detail page's info
 * string.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.view

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.maps.model.LatLng
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.OilStationsAdapter
import com.fenviren.dj.dalvivo_check_control.bean.SerializableMap
import com.fenviren.dj.dalvivo_check_control.common.bus.LiveDataBus
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.NAV_TYPE_DISTANCE
import com.fenviren.dj.dalvivo_check_control.common.extra.distanceFromStoredPosition
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.dp2px
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.common.extra.startActivity
import com.fenviren.dj.dalvivo_check_control.common.extra.startActivityForResult
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.camera.view.CameraActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model.OilNosBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model.OilStationsBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.viewmodel.OilStationsViewModel
import com.fenviren.dj.dalvivo_check_control.widget.dialog.NavigationDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.OilStationPhotoTipsDialog
import kotlinx.android.synthetic.main.activity_oil_stations.*

/**
 * @desc 加油站列表
 */
class OilStationsActivity :
    BaseMVVMActivity<OilStationsViewModel>() {

    override fun providerVMClass(): Class<OilStationsViewModel> = OilStationsViewModel::class.java

    // mBrandOperatorId and mTaskNo are sent with every station request, while mCarId and mPlateNum
    // are only passed on to the fuel records page.
    private val mBrandOperatorId by extraDelegate("operatorId", "")
    private val mCarId: String by extraDelegate("carId", "")
    private val mPlateNum: String by extraDelegate("plateNumber", "")
    private val mTaskNo: String by extraDelegate("taskNo", "")

    // Photos keyed by photo index. startTakePhoto hands this map to the camera, and
    // onActivityResult replaces it with the map the camera returns. Only key 1 is ever uploaded.
    private var mPhotoMap: HashMap<Int, Any?> = hashMapOf()

    // The dialog's callback always uses index 1, the same key that uploadPhotos reads.
    private val mOilStationPhotoDialog by lazy(LazyThreadSafetyMode.NONE) { OilStationPhotoTipsDialog(this) { startTakePhoto(1) } }

    private val mNavigationDialog: NavigationDialog by lazy(LazyThreadSafetyMode.NONE) { NavigationDialog(this) }

    private val mOilStationsAdapter: OilStationsAdapter by lazy(LazyThreadSafetyMode.NONE) { OilStationsAdapter(this, null) }

    // Runs the delayed jump to the detail page after an upload. onDestroy clears its pending
    // callbacks so that jump cannot fire after the activity is gone.
    private val mHandler by lazy(LazyThreadSafetyMode.NONE) { Handler() }

    companion object {
        const val REQUEST_CODE_TAKE_PHOTO = 0x12
    }

    // Stays null until the grades arrive. It then holds the first grade, or the tag of the chip
    // tapped last, and is sent with each station request.
    private var mOilNo: Int? = null

    private var mOilStationId: String? = null
    private var mOperatorId: String? = null

    // Grade chips that have been selected at some point. Tapping a chip clears the selection on
    // all of them except the tapped one.
    private val mViewSetOf = mutableSetOf<TextView>()

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        tv_title.text = "加油站列表"
        tv_transfer.text = "加油记录"
        initRecyclerView()
        initAdapter()
        initRefreshLayout()
    }

    override fun initData() {
        super.initData()
        AppManager.instance.addActivity(this)
        initLiveDataBus()
        // The station list is not loaded here: loadData runs only after the grades are handled, so
        // the first request already carries a grade.
        getOilNos()
    }

    override fun initListener() {
        super.initListener()
        tv_transfer.clickWithTrigger {
            setUMEvent("加油记录", "加油站列表", "点击")
            goToOilRecordsPage()
        }
        mOilStationsAdapter.apply {
            setOnItemChildClickListener { adapter, _, position ->
                if (position >= adapter.data.size) return@setOnItemChildClickListener
                val oilStationsInfo = adapter.data[position] as OilStationsBean.OilStationsInfo
                val endLatLng = LatLng(oilStationsInfo.gasAddressLatitude ?: 0.0, oilStationsInfo.gasAddressLongitude ?: 0.0)
                // With no position stored yet the distance counts as 0.
                val distance = distanceFromStoredPosition(endLatLng)
                // A station farther than NAV_TYPE_DISTANCE gets driving directions, otherwise
                // walking. With no stored position the distance is 0, so walking is chosen.
                val navigationType = if (distance > NAV_TYPE_DISTANCE) NavigationDialog.DRIVING else NavigationDialog.WALKING
                mNavigationDialog.show()
                mNavigationDialog.initData(endLatLng, navigationType, oilStationsInfo.gasName)
            }
            setOnItemClickListener { adapter, _, position ->
                if (position >= adapter.data.size) return@setOnItemClickListener
                val oilStationsInfo = adapter.data[position] as OilStationsBean.OilStationsInfo
                // These ids are kept for the info string that handlePhotosData passes to the
                // detail page.
                mOilStationId = oilStationsInfo.gasId
                mOperatorId = oilStationsInfo.operatorId
                mOilStationPhotoDialog.show()
                mOilStationPhotoDialog.setOilStationName(oilStationsInfo.gasName)
            }
        }
    }

    override fun loadData() {
        refresh_layout.run {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            // autoRefresh fires onRefresh in the listener set up by initRefreshLayout, which
            // requests the first page with "refresh".
            autoRefresh()
        }
    }

    override fun startObserve() {
        super.startObserve()
        // One LiveData carries every state kind, and the when below routes each one by its type.
        mViewModel?.mOilStationsState?.observe(this@OilStationsActivity, Observer {
            it?.run {
                when (it) {
                    is LoadingState -> {
                        val msg = getString(it.resId)
                        showLoading(msg)
                    }
                    is LoadedState -> dismissLoading()
                    is ErrorState -> {
                        toast(it.errorMsg)
                        // Only error code -1 resets the refresh layout and ends load-more as
                        // failed without marking no more data. Other errors only show a toast.
                        if (it.errorCode == -1) refresh_layout.apply {
                            initRefreshLayoutStatus()
                            finishLoadMore(0, false, false)
                        }
                    }
                    is OilStationsViewModel.OilStationsState -> handleOilStationsData(it.method, it.oilStationsBean)
                    is OilStationsViewModel.OilNosState -> handleOilNosData(it.oilNoList)
                    is OilStationsViewModel.UploadPhotosState -> handlePhotosData(it.photoList)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        mOilStationPhotoDialog.dismissDialog()
        mNavigationDialog.dismissDialog()
        // Pairs with the addActivity call in initData.
        AppManager.instance.finishActivity(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed camera results are ignored.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CODE_TAKE_PHOTO -> {
                val bundle = data?.getBundleExtra("photoInfo")
                val serializable = bundle?.getSerializable("photoMap") as SerializableMap?
                val photoMap = serializable?.map
                // Does nothing when no map came back or its entries equal the current map, so the
                // same photo is not uploaded again.
                if (photoMap == null || mPhotoMap == photoMap)
                    return

                mPhotoMap = photoMap
                uploadPhotos()
            }
        }
    }

    private fun initRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(this@OilStationsActivity)
        recycler_view.adapter = mOilStationsAdapter
    }

    private fun initAdapter() = mOilStationsAdapter.bindToRecyclerView(recycler_view)

    private fun initRefreshLayout() {
        refresh_layout.run {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    getOilStations("more")
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Clears the no-more-data flag that a last page sets, so load-more works again
                    // after a refresh.
                    refresh_layout.setNoMoreData(false)
                    getOilStations("refresh")
                }
            })
        }
    }

    @SuppressLint("InflateParams")
    private fun addOilNoView(oilNoBean: OilNosBean) {
        val oilNoLayoutParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Chips are laid out side by side with a 20dp gap to their right.
        oilNoLayoutParam.setMargins(0, 0, dp2px(20), 0)
        val oilNoItem = View.inflate(this, R.layout.view_oil_no_item, null)
        oilNoItem.layoutParams = oilNoLayoutParam
        ll_oil_no.addView(oilNoItem)
        val tvOilNo = oilNoItem.findViewById(R.id.tv_oil_no) as TextView
        tvOilNo.apply {
            text = oilNoBean.oilNoName
            tag = oilNoBean.oilNo
            isSelected = oilNoBean.isSelected
            if (oilNoBean.isSelected) mViewSetOf.add(this)
            setOnClickListener {
                // Tapping the chip that is already selected does nothing. Example: with grade A
                // selected, tapping B deselects A, selects B, stores B's tag as mOilNo and reloads
                // the list from the first page.
                if (isSelected) return@setOnClickListener
                mViewSetOf.forEach { if (it != this) it.isSelected = false }
                // The guard above returned for selected chips, so this always sets the chip to
                // selected.
                isSelected = !isSelected
                mViewSetOf.add(this)
                if (isSelected) mOilNo = tag as Int
                getOilStations("refresh")
            }
        }
    }

    internal fun startTakePhoto(photoIndex: Int) {
        setUMEvent("加油站列表", "加油站详情-拍摄照片", "点击")
        val serializableMap = SerializableMap()
        serializableMap.map = mPhotoMap
        // Clears the slot for the photo about to be taken.
        mPhotoMap[photoIndex] = null
        val bundle = Bundle()
        bundle.putSerializable("photoMap", serializableMap)
        bundle.putInt("photoIndex", photoIndex)
        bundle.putString("photoSource", "oilStation")
        // The camera's answer comes back through onActivityResult under REQUEST_CODE_TAKE_PHOTO.
        startActivityForResult<CameraActivity>(REQUEST_CODE_TAKE_PHOTO, "photoInfo" to bundle)
    }

    private fun getOilNos() {
        mViewModel?.getOilNos()
    }

    private fun getOilStations(method: String) {
        mViewModel?.getOilStations(method, mOilNo, mTaskNo, mBrandOperatorId)
    }

    private fun uploadPhotos() {
        // Uploads entry 1 as a string. Nothing is sent when that entry is null.
        mPhotoMap[1]?.toString()?.run { mViewModel?.uploadPhotos(this) }
    }

    private fun handlePhotosData(photoList: List<String>?) {
        // Shows a loading dialog for 800ms, then opens the detail page with the task number,
        // grade, station id, operator id and first photo joined by commas, for example
        // "T1,92,g7,op3,url". A null field is written as "null" by the string template.
        mOilStationPhotoDialog.dismissDialog()
        val loadingMessage = getString(R.string.dialog_loading)
        showLoading(loadingMessage)
        mHandler.postDelayed({
            dismissLoading()
            // An empty or missing photo list only hides the loading dialog.
            if (photoList.isNullOrEmpty()) return@postDelayed
            val info = "$mTaskNo,$mOilNo,$mOilStationId,$mOperatorId,${photoList[0]}"
            startActivity<OilStationDetailActivity>("oilStationInfo" to info)
        }, 800L)
    }

    private fun handleOilNosData(oilNoList: List<OilNosBean>?) {
        // The first grade is preselected and becomes mOilNo. If the list is null no chips are
        // built, yet loadData still runs with mOilNo left null.
        oilNoList?.forEachIndexed { index, oilNosBean ->
            if (index == 0) {
                oilNosBean.isSelected = true
                mOilNo = oilNosBean.oilNo
            }
            addOilNoView(oilNosBean)
        }
        loadData()
    }

    private fun handleOilStationsData(method: String?, oilStationsBean: OilStationsBean?) {
        // A refresh with no list empties the adapter and resets the layout; a load-more with no
        // list just finishes loading and adds nothing.
        if (oilStationsBean?.list == null && method == "refresh") {
            refresh_layout.apply {
                initRefreshLayoutStatus()
                mOilStationsAdapter.replaceData(arrayListOf())
            }
            return
        }
        // Reaching here on a refresh means the list is present, since the refresh-with-no-list
        // case returned above, which is what lets the !! below succeed.
        refresh_layout.run {
            if (method == "refresh") {
                finishRefresh()
                // A refresh replaces the whole list, while a load-more appends to it.
                mOilStationsAdapter.replaceData(oilStationsBean?.list!!)
            } else {
                finishLoadMore()
                oilStationsBean?.list?.let { mOilStationsAdapter.addData(it) }
            }
            setEnableRefresh(true)
            setEnableLoadMore(true)
            // On the last page, load-more is finished and marked as having no more data until the
            // next refresh clears that flag.
            if (oilStationsBean?.lastPage == true) finishLoadMore(0, true, true)
        }
    }

    private fun goToOilRecordsPage() =
        startActivity<OilRecordsActivity>("carId" to mCarId, "plateNumber" to mPlateNum)

    // When a "finishOilStationsPage" event arrives on the bus, the fuel records page opens and
    // this activity closes. The observer is tied to this activity's lifecycle.
    private fun initLiveDataBus() =
        LiveDataBus.get().with("busKey", StringBusState::class.java)
            .observe(this, Observer {
                if (it?.key == "finishOilStationsPage") {
                    goToOilRecordsPage()
                    finish()
                }
            })

    override fun getLayoutId(): Int = R.layout.activity_oil_stations
}
