/*
 * Lets the user type a message for one rescue task and send it through RescueInfoViewModel. The
 * task number comes from the caller's intent. The soft keyboard opens at start and closes on
 * pause. On SendRescueMsgState it shows a toast and returns to the caller through
 * backActivitySetResult.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.info.view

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
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.info.viewmodel.RescueInfoViewModel
import kotlinx.android.synthetic.main.activity_send_rescue_msg.*

class SendRescueMsgActivity : BaseMVVMActivity<RescueInfoViewModel>() {

    // Set by RescueInfoActivity; it is empty if the extra is missing.
    private val mTaskNo: String by extraDelegate("taskNo", "")

    override fun providerVMClass(): Class<RescueInfoViewModel> = RescueInfoViewModel::class.java

    override fun getLayoutId(): Int = R.layout.activity_send_rescue_msg

    override fun onResume() {
        super.onResume()
        setBDPageStart("救援发送消息")
    }

    override fun onPause() {
        super.onPause()
        // Closes the keyboard opened in initData whenever the screen leaves the foreground.
        hideSoftInput()
        setBDPageEnd("救援发送消息")
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
    }

    override fun initData() {
        super.initData()
        showSoftInput(et_msg)
        tv_title.text = getString(R.string.send_msg)
        // The grab button is hidden because this screen only sends messages.
        tv_transfer.visibility = View.GONE
    }

    // Left empty because nothing is fetched; the only request is the send.
    override fun loadData() {
    }

    override fun initListener() {
        super.initListener()

        btn_send_msg.clickWithTrigger {
            // Empty input sends no request and shows no feedback.
            if (et_msg.getTextContent().isEmpty()) {
                return@clickWithTrigger
            }
            sendMsgContent(et_msg.getTextContent())
        }

    }

    override fun startObserve() {
        super.startObserve()
        // Only loading, error and send-result states have branches here; other states of the
        // shared view model class are ignored.
        mViewModel?.mRescueInfoSate?.observe(this, Observer { state ->
            state?.let {
                when (state) {
                    is LoadingState -> {
                        showLoading(getString(state.resId))
                    }

                    is LoadedState -> {
                        dismissLoading()
                    }

                    is ErrorState -> {
                        toast(state.errorMsg)
                    }

                    is RescueInfoViewModel.SendRescueMsgState -> {
                        toast("发送成功")
                        // RescueInfoActivity reloads the detail only when the result code it
                        // receives is RESULT_OK.
                        backActivitySetResult()
                    }
                }
            }
        })
    }

    private fun sendMsgContent(content: String) {
        mViewModel?.sendRescueMsg(mTaskNo, content)
    }

}
