/*
 * Binds work-point history rows: plate, car type, time and reason, a work-type label with an
 * optional icon, and the point change coloured by direction. Every branch sets the drawable,
 * padding, text and colour, so a recycled row keeps nothing from an earlier item.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeEnum
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeIconEnum
import com.fenviren.dj.dalvivo_check_control.common.extra.dp2px
import com.fenviren.dj.dalvivo_check_control.ui.main.point.model.PointInfoBean

class PointAdapter(val context: Context, dataList: MutableList<PointInfoBean.PointInfo>?) :
    BaseQuickAdapter<PointInfoBean.PointInfo, BaseViewHolder>(R.layout.adapter_item_point, dataList) {

    override fun convert(helper: BaseViewHolder, item: PointInfoBean.PointInfo) {
        val tvPoint = helper.getView<TextView>(R.id.tv_point)
        val tvWorkType = helper.getView<TextView>(R.id.tv_work_type)
        // A null plate number shows the placeholder text, and a null car type shows nothing.
        val plateNum = if (item.plateNum == null) "未选车" else item.plateNum
        val carTypeDesc = if (item.carTypeDesc == null) "" else item.carTypeDesc
        helper.setText(R.id.tv_plate_num, plateNum)
            .setText(R.id.tv_car_type_info, carTypeDesc)
            .setText(R.id.tv_time, item.createTimeDesc)
            .setText(R.id.tv_point_desc, item.reason)
        val typeValue = WorkTypeEnum.getTypeValue(item.childType)
        tvWorkType.text = typeValue
        val typeResId = WorkTypeIconEnum.getTypeResId(item.childType)
        // A resource id of 0 is treated as no icon. The else branch clears any drawable and
        // padding left by a previous item.
        if (typeResId != 0) {
            tvWorkType.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, typeResId), null, null, null)
            tvWorkType.compoundDrawablePadding = context.dp2px(5)
        } else {
            tvWorkType.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            tvWorkType.compoundDrawablePadding = 0
        }
        //操作类型 0--扣分 1--加分
        var pointStr: String
        var color: Int
        // Only operateType 1 gets a plus sign and the c14DB4D colour. Any other value prints point
        // as it is, in cff8a34. For example, operateType 1 with point 5 gives "+5分", and
        // operateType 0 with point 5 gives "5分".
        if (item.operateType == 1) {
            pointStr = "+" + item.point + "分"
            color = ContextCompat.getColor(context, R.color.c14DB4D)
        } else {
            pointStr = "${item.point}分"
            color = ContextCompat.getColor(context, R.color.cff8a34)
        }
        tvPoint.text = pointStr
        tvPoint.setTextColor(color)
    }
}
