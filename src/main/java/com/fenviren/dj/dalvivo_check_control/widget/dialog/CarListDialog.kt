/*
 * Shows a parking lot's header and its list of cars in a bottom sheet, and passes filter, refresh,
 * locate and grab-car actions to callbacks the caller supplies. The constructor inflates the
 * layout, wires the click handlers and attaches the adapter. setParkingInfo fills the header and
 * rebuilds mCarList. show then sizes the sheet from how many cars are held, so data should be set
 * before show is called. dismiss also stops the refresh animation and closes the call-tips and
 * navigation dialogs.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.CarListAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.cancelAnimator
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.dp2px
import com.fenviren.dj.dalvivo_check_control.common.extra.getScreenHeight
import com.fenviren.dj.dalvivo_check_control.common.extra.getXMLString
import com.fenviren.dj.dalvivo_check_control.common.extra.setAnimator
import com.fenviren.dj.dalvivo_check_control.common.extra.startAnimator
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.ParkingInfo
import com.fenviren.dj.dalvivo_check_control.widget.ParkingTypeTextView

class CarListDialog(
    context: Context,
    val doFilter: () -> Unit,
    val doRefresh: () -> Unit,
    val doLocation: () -> Unit,
    val grabCar: (String) -> Unit //隐藏的参数是carId
) : BottomSheetDialog(context, R.style.BottomSheetDialogStyle) {

    private lateinit var mView: View
    /**
     * When true, a refresh tap swaps the refresh button for the location button. It is set from
     * outside through setNeedChangeBtn.
     */
    private var mNeedChange = false

    /**
     * Built from the refresh icon on first use. dismiss calls cancelAnimator, so the animator is
     * created there even if refresh was never tapped.
     */
    private val mAnimator by lazy {
        findViewById<ImageView>(R.id.iv_refresh).setAnimator()
    }

    /**
     * Kept alongside the adapter so a clicked row position can be mapped back to its carId.
     */
    private val mCarList = mutableListOf<ParkingInfo.CarInfo>()

    private val mCarListAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CarListAdapter(context, null)
    }

    private val mCallTipsDialog by lazy(LazyThreadSafetyMode.NONE) {
        CallTipsDialog(context)
    }

    private val mNavigationDialog by lazy(LazyThreadSafetyMode.NONE) {
        NavigationDialog(context)
    }

    /**
     * initView must run first: the later steps look views up with findViewById, which only
     * resolves after setContentView.
     */
    init {
        initView()
        initListener()
        initRecycleView()
    }

    override fun show() {
        super.show()
        // With more than two cars, for example three, the sheet opens collapsed at a 290dp peek
        // height and can be dragged. With two or fewer, the sheet wraps its content.
        if (mCarList.size > 2) {
            val behavior = BottomSheetBehavior.from(mView.parent as View)
            mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            behavior.peekHeight = context.dp2px(290)
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {}
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // Fades the filter, location and refresh buttons only when the list is taller
                    // than two thirds of the screen, for example over 1280px on a 1920px screen.
                    // Alpha is 1 minus the offset, so the buttons are opaque when collapsed
                    // (offset 0) and invisible when fully expanded (offset 1).
                    if (findViewById<RecyclerView>(R.id.recycler_view_car_list).height > context.getScreenHeight() * 2 / 3) {
                        val alpha = 1f - slideOffset
                        findViewById<FrameLayout>(R.id.fl_filter).alpha = alpha
                        findViewById<FrameLayout>(R.id.fl_location).alpha = alpha
                        findViewById<FrameLayout>(R.id.fl_refresh).alpha = alpha
                    }
                    // The offset goes negative between collapsed and hidden, so dragging down to
                    // -0.8 dismisses the dialog before it is fully hidden.
                    if (slideOffset <= -0.8f) {
                        dismiss()
                    }
                }
            })
        } else {
            // If the window is null, the sheet keeps its default height.
            window?.let {
                val bottomSheet = it.decorView.findViewById<View>(R.id.design_bottom_sheet)
                val params = bottomSheet.layoutParams
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                bottomSheet.layoutParams = params
                BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }

    /**
     * Child dialogs and the refresh animation are closed here so none of them outlive this sheet.
     */
    override fun dismiss() {
        super.dismiss()
        mAnimator.cancelAnimator()
        mCallTipsDialog.dismissDialog()
        mNavigationDialog.dismissDialog()
    }

    private fun initView() {
        mView = layoutInflater.inflate(R.layout.dialog_car_list, null)
        setContentView(mView)
        window?.let {
            val bottomSheet = it.decorView.findViewById<View>(R.id.design_bottom_sheet)
            // A transparent background lets the inflated layout's own background show through.
            bottomSheet.setBackgroundResource(android.R.color.transparent)
        }
    }

    private fun initListener() {
        findViewById<ConstraintLayout>(R.id.cl_car_list).clickWithTrigger {
            dismiss()
        }
        findViewById<FrameLayout>(R.id.fl_nav).clickWithTrigger {
            mNavigationDialog.show()
        }

        findViewById<FrameLayout>(R.id.fl_filter).clickWithTrigger {
            doFilter()
        }

        // The animation keeps running after doRefresh returns; only cancelAnimation or dismiss
        // stops it.
        findViewById<FrameLayout>(R.id.fl_refresh).clickWithTrigger {
            mAnimator.startAnimator()
            doRefresh()
            if (mNeedChange) {
                findViewById<FrameLayout>(R.id.fl_refresh).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_location).visibility = View.VISIBLE
            }
        }

        // Undoes the swap made by a refresh tap while mNeedChange is true, so the refresh button
        // is shown again.
        findViewById<FrameLayout>(R.id.fl_location).clickWithTrigger {
            doLocation()
            findViewById<FrameLayout>(R.id.fl_refresh).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_location).visibility = View.GONE
        }
    }

    private fun initRecycleView() {
        findViewById<RecyclerView>(R.id.recycler_view_car_list).layoutManager =
            LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler_view_car_list).adapter = mCarListAdapter

        mCarListAdapter.setOnItemChildClickListener { _, view, position ->
            val strBtn = (view as Button).text
            // The action depends on the button's label. The grab-order and start-work labels grab
            // the car; any other label opens the call dialog, which requires the button's tag to
            // be a Pair<String, String>.
            if (strBtn == getXMLString(R.string.grab_order) || strBtn == getXMLString(
                    R.string.start_work
                )
            ) {
                // position indexes mCarList, which matches the adapter only while both hold the
                // same data from setCarListData.
                val carId = mCarList[position].carId
                grabCar(carId)
            } else {
                mCallTipsDialog.setCallUserInfo(view.tag as Pair<String, String>)
                mCallTipsDialog.show()

            }
        }
        mCarListAdapter.setOnItemClickListener { _, _, _ ->
            context.toast("车辆详情")
        }
    }

    fun cancelAnimation() {
        mAnimator.cancelAnimator()
    }

    fun setNeedChangeBtn(need: Boolean) {
        mNeedChange = need
    }

    /**
     * The header is filled first, then the list is replaced.
     */
    fun setParkingInfo(parkingInfo: ParkingInfo) {
        setParkingData(parkingInfo)
        setCarListData(parkingInfo)
    }

    private fun setParkingData(parkingInfo: ParkingInfo) {
        findViewById<ParkingTypeTextView>(R.id.tv_parking_type).setTypeText(parkingInfo.parkingKindName)
        findViewById<TextView>(R.id.tv_parking_name).text = parkingInfo.parkingName
        findViewById<TextView>(R.id.tv_parking_space_info).text =
            "车位${parkingInfo.useParkPlaceCount}/${parkingInfo.parkPlaceCount} · 超停${parkingInfo.userSuperStopTop}/${parkingInfo.superStopTop}"
    }

    private fun setCarListData(parkingInfo: ParkingInfo) {
        mCarList.clear()
        // A null carList leaves the list empty.
        parkingInfo.carList?.let { mCarList.addAll(it) }

        mCarListAdapter.replaceData(mCarList)
    }
}
