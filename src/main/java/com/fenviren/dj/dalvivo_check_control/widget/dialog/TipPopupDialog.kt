/*
 * Shows one reusable prompt whose button actions depend on a tip type stored before display.
 * Callers set the type with setTipType, the text with setTipsContent, optionally a description or
 * parking list, and the button layout with setBtnContent or showSingleBtn. initListener then sends
 * cancel and confirm taps either to the constructor's tapSure or to a callback stored by one of
 * the setters. A parking picked in the list stays in dialog state until setTipsContent clears it,
 * and every button dismisses the dialog after routing its tap.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.AssignTransferWorkAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.setTextContent
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.AssignTransferWorkInfo
import com.fenviren.dj.dalvivo_check_control.widget.dialog.base.BaseDialog

/**
 * tapSure gets cancel=true from the cancel button and false from confirm, plus the current type;
 * it is never called for GRAB_TRANSFER_WORK_LIST, CHARGING_TIPS or BONUS_DISPATCH_TIPS.
 */
class TipPopupDialog(context: Context, val tapSure: (cancel: Boolean, type: Int) -> Unit) : BaseDialog(context) {

    /**
     * Kept across shows until setTipType is called again; calling setTipType() with no argument
     * resets it to DEFAULT.
     */
    private var mTipType: Int = DEFAULT

    private var mAssignTransferWorkAdapter: AssignTransferWorkAdapter? = null

    /**
     * Set only by tapping a list row and reset to null by setTipsContent; confirm sends an empty
     * string while it is null.
     */
    private var mParkingId: String? = null

    private var mTapAssignTransfer: ((String) -> Unit)? = null

    /**
     * Unlike mTapAssignTransfer, this and mBonusDispatch are not cleared by setTipsContent, so
     * they are replaced only by the next showTipsDesc or showBonusDispatchTips call.
     */
    private var mCharging: ((String) -> Unit)? = null

    private var mBonusDispatch: ((String) -> Unit)? = null

    override fun initView() {
        layoutInflater.inflate(R.layout.dialog_tip_popup, null).run {
            setContentView(this)
        }
        // Starts with null data and is attached to the RecyclerView only inside
        // setAssignTransferWorkData.
        mAssignTransferWorkAdapter = AssignTransferWorkAdapter(context, null)
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_cancel).clickWithTrigger {
            // In list mode cancel notifies nobody and just dismisses; charging and bonus cancels
            // pass an empty string, which is how their receivers tell a cancel from a confirm.
            if (mTipType != GRAB_TRANSFER_WORK_LIST) {
                if (mTipType == CHARGING_TIPS) {
                    mCharging?.invoke("")
                } else if (mTipType == BONUS_DISPATCH_TIPS) {
                    mBonusDispatch?.invoke("")
                } else {
                    tapSure(true, mTipType)
                }
            }
            dismiss()
        }

        findViewById<Button>(R.id.btn_sure).clickWithTrigger {
            if (mTipType == GRAB_TRANSFER_WORK_LIST) {
                // With no row tapped this sends an empty string rather than null.
                mTapAssignTransfer?.invoke(mParkingId ?: "")
            } else if (mTipType == CHARGING_TIPS) {
                // The confirm buttons of both special modes send fixed non-empty strings, unlike
                // their cancels.
                mCharging?.invoke("stopCharging/scanner")
            } else if (mTipType == BONUS_DISPATCH_TIPS) {
                mBonusDispatch?.invoke("rewardParking")
            } else {
                tapSure(false, mTipType)
            }
            dismiss()
        }

        findViewById<Button>(R.id.btn_sure_single).clickWithTrigger {
            dismiss()
        }

        // Only one parking entry can be selected at a time
        mAssignTransferWorkAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (adapter.data.size == 0) {
                return@setOnItemChildClickListener
            }
            // Both the adapter's own check state and each item's flag are cleared, so tapping row
            // 2 after row 0 leaves only row 2 checked.
            mAssignTransferWorkAdapter?.clearCheckStatus(false)
            adapter.data.forEach { (it as AssignTransferWorkInfo).checked = false }
            val info = adapter.data[position] as AssignTransferWorkInfo
            mParkingId = info.parkingId
            info.checked = true
            // Every row is redrawn because the old checked row can be anywhere in the list.
            adapter.notifyDataSetChanged()
        }
    }

    fun setTipType(type: Int = DEFAULT) {
        mTipType = type
    }

    /**
     * An empty argument keeps the current label; either way the layout switches to the two-button
     * form.
     */
    fun setBtnContent(strCancel: String = "", strSure: String = "") {
        if (strCancel.isNotEmpty()) {
            findViewById<Button>(R.id.btn_cancel).setTextContent(strCancel)
        }
        if (strSure.isNotEmpty()) {
            findViewById<Button>(R.id.btn_sure).setTextContent(strSure)
        }
        findViewById<Button>(R.id.btn_sure_single).visibility = View.GONE
        findViewById<Button>(R.id.btn_sure).visibility = View.VISIBLE
        findViewById<Button>(R.id.btn_cancel).visibility = View.VISIBLE
    }

    /**
     * Hides the description and list and drops the list callback and selection, so earlier list
     * state is not carried into the next use.
     */
    fun setTipsContent(tips: String) {
        findViewById<TextView>(R.id.tv_tips_content).text = tips
        findViewById<TextView>(R.id.tv_tips_desc).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recycler_view_parking).visibility = View.GONE
        mTapAssignTransfer = null
        mParkingId = null
    }

    /**
     * A null or empty argument keeps the existing label.
     */
    fun showSingleBtn(strSingleBtn: String? = "") {
        if (!strSingleBtn.isNullOrEmpty()) {
            findViewById<Button>(R.id.btn_sure_single).text = strSingleBtn
        }
        findViewById<Button>(R.id.btn_sure_single).visibility = View.VISIBLE
        findViewById<Button>(R.id.btn_sure).visibility = View.GONE
        findViewById<Button>(R.id.btn_cancel).visibility = View.GONE
    }

    fun setAssignTransferWorkData(dataList: List<AssignTransferWorkInfo>, tapBtn: (String) -> Unit) {
        mTapAssignTransfer = tapBtn
        findViewById<RecyclerView>(R.id.recycler_view_parking).visibility = View.VISIBLE
        // A new layout manager is set on every call.
        findViewById<RecyclerView>(R.id.recycler_view_parking).layoutManager = LinearLayoutManager(context)
        mAssignTransferWorkAdapter?.run {
            findViewById<RecyclerView>(R.id.recycler_view_parking).adapter = this
            replaceData(dataList)
        }
    }

    fun showTipsDesc(chargingBtn: (String) -> Unit) {
        mCharging = chargingBtn
        val content = findViewById<TextView>(R.id.tv_tips_desc).apply {
            // The message is chosen by whether the tip text already holds the charge-failure
            // phrase, so setTipsContent must run first.
            text = if (this@TipPopupDialog.findViewById<TextView>(R.id.tv_tips_content).getTextContent().contains("充电失败")) {
                "当前车辆充电失败，已停止充电，如需继续充电请重新扫码"
            } else {
                "当前车辆正在充电中，如需充电其他车辆请先停止本次充电，是否停止"
            }
        }
        content.visibility = View.VISIBLE
    }

    fun showBonusDispatchTips(bonusDispatch: (String) -> Unit) {
        mBonusDispatch = bonusDispatch
        val content = findViewById<TextView>(R.id.tv_tips_desc).apply {
            text = "还车到需求网点即可完成分时段调度，获得工分。"
        }
        content.visibility = View.VISIBLE
    }

    /**
     * Shows plain text only and stores no callback.
     */
    fun showTipsDesc(tips: String) {
        findViewById<TextView>(R.id.tv_tips_desc).text = tips
        findViewById<TextView>(R.id.tv_tips_desc).visibility = View.VISIBLE
    }

    /**
     * Type codes tested in initListener; the values jump from 9 to 16.
     */
    companion object {
        const val DEFAULT = 0

        const val WORK_UP_DOWN = 1

        const val SYSTEM_SETTING = 2

        const val EXIT_APP = 3

        const val START_WORK = 4

        const val BLE_TIPS = 5

        const val OFF_LINE_BY_COMMAND = 6

        const val END_WORK = 7

        const val GRAB_TRANSFER_WORK = 8

        const val GRAB_TRANSFER_WORK_LIST = 9

        const val CANCEL_WORK = 16

        const val CHARGING_TIPS = 17

        const val BONUS_DISPATCH_TIPS = 18

        const val BLE_RETRY_TIPS = 19

        const val RESERVE_CHANGE_CAR = 20
    }
}
