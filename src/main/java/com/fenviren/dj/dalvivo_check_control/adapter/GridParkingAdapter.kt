/*
 * Binds parking rows and, under the one expanded row, a nested list of that row's cars.
 * setGridCarList opens a row with its cars or closes it, and notifies the affected rows so convert
 * rebuilds them. Reserve taps pass the tapped view's tag to the callback set through
 * reserveCarCallBack.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.formatDistance
import com.fenviren.dj.dalvivo_check_control.common.extra.showWorkPointsDesc
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.GridCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.GridParkingBean
import com.fenviren.dj.dalvivo_check_control.widget.ParkingTypeTextView

/**
 * 网格调度取车网点列表，展开的网点下列出可预约的车辆
 */
class GridParkingAdapter(val context: Context, dataList: MutableList<GridParkingBean.GridParkingInfo>?) :
        BaseQuickAdapter<GridParkingBean.GridParkingInfo, BaseViewHolder>(R.layout.adapter_item_grid_parking, dataList) {

    // 当前展开网点的position，-1 为都不展开
    private var mExpandPosition = -1
    /**
     * Holds the cars of the expanded row only, replaced rather than merged on each setGridCarList.
     */
    private var mCarList: List<GridCarBean> = emptyList()
    /**
     * Null until reserveCarCallBack is called, so any reserve taps before that are ignored.
     */
    private var mReserveCarCallBack: ((String) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: GridParkingBean.GridParkingInfo) {
        helper.getView<ParkingTypeTextView>(R.id.ptv_parking).setTypeText(item.parkingKind)
        helper.setText(R.id.tv_parking_name, item.parkingName)
                .setText(R.id.tv_distance, item.personToParkingDistance.formatDistance())
        helper.getView<TextView>(R.id.tv_distance).showWorkPointsDesc((item.score ?: 0).toString())

        val recyclerView = helper.getView<RecyclerView>(R.id.recycler_view_car_list)
        // This is compared with the holder's adapter position, so setGridCarList must be given
        // positions in that same numbering.
        if (helper.adapterPosition == mExpandPosition) {
            recyclerView.visibility = View.VISIBLE
            recyclerView.layoutManager = LinearLayoutManager(context)
            // The nested adapter is rebuilt with a copied list each time the open row binds, so it
            // shows the latest mCarList.
            recyclerView.adapter = GridCarAdapter(context, mCarList.toMutableList()).apply {
                // GridCarAdapter keeps the car id in the reserve button's tag.
                setOnItemChildClickListener { _, view, _ ->
                    mReserveCarCallBack?.invoke(view.tag.toString())
                }
            }
        } else {
            // A recycled holder may carry a visible car list from an earlier row, so hiding it
            // here is required.
            recyclerView.visibility = View.GONE
        }
    }

    /**
     * 展开position处的网点并显示其车辆（空列表也展开，显示为无车）；不传carList则收起。
     * Only one row is open at a time: opening one closes the one before.
     */
    fun setGridCarList(position: Int, carList: List<GridCarBean>? = null) {
        val oldPosition = mExpandPosition
        mExpandPosition = if (carList == null) -1 else position
        mCarList = carList ?: emptyList()
        // For example, with row 2 open, setGridCarList(5, cars) rebinds rows 2 and 5, and row 2
        // closes. A following setGridCarList(5) then rebinds only row 5, which is now closed.
        if (oldPosition != -1 && oldPosition != position) {
            notifyItemChanged(oldPosition)
        }
        if (position != -1) {
            notifyItemChanged(position)
        }
    }

    /**
     * 预约车辆的回调，参数为carId
     */
    fun reserveCarCallBack(callBack: (String) -> Unit) {
        mReserveCarCallBack = callBack
    }
}
