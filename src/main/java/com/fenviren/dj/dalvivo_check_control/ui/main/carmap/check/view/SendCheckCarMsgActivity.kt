/*
 * Collects a free-text message for one check task and submits it through
 * CheckCarViewModel.sendCheckMsg. The task number comes from the "taskNo" extra. The send button
 * passes non-empty text to sendMsgContent. The view model's mCheckCarInfoSate LiveData then drives
 * the loading dialog and error toasts, and on SendCheckMsgState it shows a success toast and calls
 * backActivitySetResult.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.check.view

import android.arch.lifecycle.Observer
import android.view.View
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.backActivitySetResult
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.hideSoftInput
import com.fenviren.dj.dalvivo_check_control.common.extra.showSoftInput
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.check.viewmodel.CheckCarViewModel
import kotlinx.android.synthetic.main.activity_send_check_car_msg.*

class SendCheckCarMsgActivity : BaseMVVMActivity<CheckCarViewModel>() {

    // Nullable: sendMsgContent skips sending when this extra is absent.
    private val mTaskNo by extraDelegate<String>("taskNo")

    override fun getLayoutId(): Int = R.layout.activity_send_check_car_msg

    override fun providerVMClass(): Class<CheckCarViewModel> = CheckCarViewModel::class.java

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Closes the keyboard that initData opened, so it does not stay up after the screen loses
        // focus.
        hideSoftInput()
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
    }

    override fun initData() {
        super.initData()
        // Opens the keyboard on et_msg as soon as the screen is set up, so the user can type at
        // once.
        showSoftInput(et_msg)

        tv_title.text = getString(R.string.finish_check)
        tv_transfer.visibility = View.GONE
    }

    override fun loadData() {

    }

    override fun initListener() {
        super.initListener()

        btn_send_msg.clickWithTrigger {
            // Empty input returns silently, with no toast and no request.
            if (et_msg.getTextContent().isEmpty()) return@clickWithTrigger
            sendMsgContent(et_msg.getTextContent())
        }
    }

    override fun startObserve() {
        super.startObserve()
        // Each emitted state is matched by type; a null value is ignored.
        mViewModel?.mCheckCarInfoSate?.observe(this, Observer {
            if (it != null) {
                if (it is LoadingState) {
                    showLoading(getString(it.resId))
                } else if (it is LoadedState) {
                    dismissLoading()
                } else if (it is ErrorState) {
                    toast(it.errorMsg)
                } else if (it is CheckCarViewModel.SendCheckMsgState) {
                    toast("提交成功")
                    // Reached only on the send-success state, so the screen closes only after a
                    // successful submit.
                    backActivitySetResult()
                }
            }
        })
    }

    private fun sendMsgContent(content: String) {
        // With no task number, no request is made and no state is emitted, so the button shows no
        // response.
        mTaskNo?.let {
            mViewModel?.sendCheckMsg(it, content)
        }
    }
}
