/*
 * Lets the user pick another worker to take over a rescue task and then sends the transfer
 * request. Typing in the search box is debounced through a weakly held Handler, and each search
 * goes to TransferViewModel. Results come back through the mTransferState observer, which fills
 * the list or shows the empty view. Tapping a row stores that worker's id and opens a confirmation
 * dialog, and confirming sends the transfer with the car id and task number. On success this
 * screen and RescuingCarActivity are both closed.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.transfer.view

import android.arch.lifecycle.Observer
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.view.View
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.TransferUserAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.getContent
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.hideSoftInput
import com.fenviren.dj.dalvivo_check_control.common.extra.showSoftInput
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.interf.MyTextWatcher
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.transfer.model.TransferUserBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.transfer.viewmodel.TransferViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.transfer.viewmodel.TransferViewModel.TransferToOtherState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.transfer.viewmodel.TransferViewModel.TransferUserState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.view.RescuingCarActivity
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog
import kotlinx.android.synthetic.main.activity_transfer.*
import java.lang.ref.WeakReference

/**
 * 救援转派Activity
 */
class TransferActivity : BaseMVVMActivity<TransferViewModel>() {
    /**
     * Set only when a list row is clicked and read by the dialog callback. While it is still null,
     * confirming the dialog sends nothing.
     */
    private var mWorkUserId: String? = null
    /**
     * Read from the intent extras, defaulting to an empty string. Together with mTaskNo it is
     * passed unchanged to transferToOther.
     */
    private val mCarId: String by extraDelegate("carId", "")
    private val mTaskNo: String by extraDelegate("taskNo", "")

    /**
     * LazyThreadSafetyMode.NONE is used because the handler is only reached from UI callbacks.
     * Handler() binds to the looper of the thread that creates it.
     */
    private val mHandler: SearchHandler by lazy(LazyThreadSafetyMode.NONE) { SearchHandler(this) }
    /**
     * Kept in the same order as the adapter's data so a clicked position can index into it.
     */
    private val mDataList = mutableListOf<TransferUserBean>()

    private val mTransferUserAdapter: TransferUserAdapter by lazy { TransferUserAdapter(this, null) }
    //弹框
    private val mTipPopupDialog: TipPopupDialog by lazy { TipPopupDialog(this, ::tapTipPopupDialog) }

    companion object {

        const val MSG_SEARCH = 1

        //防止内存泄漏 弱引用
        private class SearchHandler(activity: TransferActivity) : Handler() {
            /**
             * The handler is held as a static nested class with a weak reference, so a delayed
             * message does not keep a finished activity alive. If the activity has been collected,
             * the message is simply dropped.
             */
            private val mActivity: WeakReference<TransferActivity> = WeakReference(activity)
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                val activity = mActivity.get()
                // The search box is read when the message fires, not when it was queued, so the
                // latest text is searched.
                activity?.apply { searchData(et_search.getTextContent()) }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_transfer

    override fun onDestroy() {
        super.onDestroy()
        mTipPopupDialog.dismissDialog()
    }

    override fun onResume() {
        super.onResume()
        setBDPageStart("救援转派")
    }

    override fun onPause() {
        super.onPause()
        // Drops any pending delayed search so it cannot fire while the screen is paused.
        mHandler.removeCallbacksAndMessages(null)
        hideSoftInput()
        setBDPageEnd("救援转派")
    }

    override fun providerVMClass(): Class<TransferViewModel> = TransferViewModel::class.java

    override fun initView() {
        super.initView()
        initStatusBar(R.color.ceef3f1)
        initRecycleView()
    }

    override fun initData() {
        super.initData()
        //显示软键盘
        showSoftInput(et_search)
        loadData()
    }

    override fun initListener() {
        super.initListener()
        iv_cancel.clickWithTrigger { finish() }

        //搜索框输入监听
        et_search.addTextChangedListener(object : MyTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                //清除之前的消息
                if (mHandler.hasMessages(MSG_SEARCH)) {
                    mHandler.removeMessages(MSG_SEARCH)
                }
                //所搜框的值为空时，立即搜索
                if (et_search.getContent().isEmpty()) {
                    // Clearing the box searches with an empty key right away, with no delay.
                    searchData()
                } else {
                    //当搜索框内容发生变化，停留时长为1500毫秒时进行搜索
                    mHandler.sendEmptyMessageDelayed(MSG_SEARCH, 1500)
                }
            }
        })
    }

    override fun loadData() {
        searchData()
    }

    override fun startObserve() {
        super.startObserve()
        // Loading states drive the progress dialog, user lists update the view, and errors show a
        // toast.
        mViewModel?.mTransferState?.observe(this, Observer {
            when (it) {
                is LoadingState -> this.showLoading(this.getString(it.resId))
                is LoadedState -> this.dismissLoading()
                is TransferUserState -> setUserInfoList(it.transferUserList)
                is TransferToOtherState -> {
                    toast("转派成功")
                    // Also closes the rescuing screen that led here, then this one.
                    AppManager.instance.finishActivity(RescuingCarActivity::class.java)
                    finish()
                }
                is ErrorState -> toast(it.errorMsg)
            }
        })
    }

    private fun initRecycleView() {
        recycler_view_user.layoutManager = LinearLayoutManager(this)
        recycler_view_user.adapter = mTransferUserAdapter

        //adapter 点击事件 转派
        mTransferUserAdapter.setOnItemChildClickListener { _, _, position ->
            val bean = mDataList[position]
            //workUserId 记录
            mWorkUserId = bean.workUserId
            //弹框
            mTipPopupDialog.setBtnContent(strSure = getString(R.string.dialog_sure))
            mTipPopupDialog.setTipsContent("确定转派给 ${bean.workUserName} ？")
            mTipPopupDialog.show()
        }
    }

    /**
     * 搜索可转派人员
     */
    private fun searchData(userName: String = "") {
        //高亮搜索
        mTransferUserAdapter.setSearchKey(userName)
        // If mViewModel is null, nothing is requested and the list stays as it is.
        mViewModel?.getTransferUserList(userName)
    }

    /**
     * 根据搜索结果 状态控制
     */
    private fun setUserInfoList(transferUserList: List<TransferUserBean>?) {
        // For a null or empty result only the views are toggled. mDataList and the adapter keep
        // their previous rows.
        if (transferUserList == null || transferUserList.size == 0) {
            recycler_view_user.visibility = View.GONE
            tv_no_data.visibility = View.VISIBLE
        } else {
            recycler_view_user.visibility = View.VISIBLE
            tv_no_data.visibility = View.GONE
            mDataList.clear()
            mDataList.addAll(transferUserList)
            // The new list is applied both to mDataList and to the adapter so click positions
            // still line up.
            mTransferUserAdapter.replaceData(transferUserList)
        }
    }

    /**
     * 转派
     */
    private fun transferToOther(userId: String) {
        mViewModel?.transferToOther(mCarId, mTaskNo, userId)
    }

    /**
     * 对话框按钮回调
     */
    fun tapTipPopupDialog(cancel: Boolean, type: Int) {
        // Cancel leaves mWorkUserId as it is, so a later row click overwrites it.
        if (cancel) {
            return
        }
        //确定
        mWorkUserId?.let { transferToOther(it) }
    }
}
