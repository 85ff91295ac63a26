/*
 * Runs message database work (inserting, paged listing, marking read, counting unread) on IO
 * coroutines and reports results through one LiveData of State. Each method launches a GlobalScope
 * job and keeps it in a shared list until it completes, and onCleared cancels whatever is still
 * listed. Paged loading keeps the page number and page count in fields shared across calls, so a
 * "refresh" call must come before later page loads.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.msg.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.fenviren.dj.dalvivo_check_control.db.AppDatabase
import com.fenviren.dj.dalvivo_check_control.db.Msg
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MsgViewModel: BaseViewModel() {

    /**
     * Completion callbacks remove jobs from worker threads while onCleared iterates the list, so a
     * copy-on-write list lets both happen without a concurrent-modification error.
     */
    private val mJobList = CopyOnWriteArrayList<Job>()
    private var mPageNum = 1
    /**
     * Number of pages, not messages; it is set only when page 1 loads.
     */
    private var mTotalSize = 0

    private val _mMsgState = MutableLiveData<State>()
    val mMsgState: LiveData<State> = _mMsgState

    fun insertMsg(msg: Msg) {
        try {
            val job = GlobalScope.launch(Dispatchers.IO) {
                AppDatabase.getInstance().msgDao().insertMsg(msg)
            }
            mJobList.add(job)
            job.invokeOnCompletion { mJobList.remove(job) }
        } catch (e: CancellationException) {
            // ignored
        } catch (e: Throwable) {
            // setValue is synchronous, so this path needs the caller to be on the main thread.
            _mMsgState.value = ErrorState(e.toString())
        }
    }

    fun getMsgList(method: String) {
        // Any method other than "refresh" moves to the next page; the counter changes here, before
        // the job reads it.
        if (method == "refresh") mPageNum = 1
        else mPageNum++
        try {
            val job = GlobalScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e ->
                _mMsgState.postValue(ErrorState(e.toString()))
            }) {
                // pages hold 20 messages each
                if (mPageNum == 1) {
                    val count = AppDatabase.getInstance().msgDao().getMsgsCount()
                    // Ceiling division by the page size: 45 messages give 2 full pages plus 5 left
                    // over, so 3 pages; 40 give exactly 2.
                    mTotalSize = if (count % 20 == 0) {
                        count / 20
                    } else {
                        count / 20 + 1
                    }
                }
                val msgList = AppDatabase.getInstance().msgDao().getMsgs(mPageNum)
                // With 0 messages the page count is 0, so page 1 is reported as the last page.
                if (mPageNum < mTotalSize) {
                    _mMsgState.postValue(MsgListState(method, false, msgList))
                } else {
                    _mMsgState.postValue(MsgListState(method, true, msgList))
                }
            }
            mJobList.add(job)
            job.invokeOnCompletion { mJobList.remove(job) }
        } catch (e: CancellationException) {
            // ignored
        } catch (e: Throwable) {
            _mMsgState.value = ErrorState(e.toString())
        }
    }

    fun updateReaded(msgId: String) {
        try {
            val job = GlobalScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e ->
                _mMsgState.postValue(ErrorState(e.toString()))
            }) {
                AppDatabase.getInstance().msgDao().updateReaded(msgId)
            }
            mJobList.add(job)
            job.invokeOnCompletion { mJobList.remove(job) }
        } catch (e: CancellationException) {
            // ignored
        } catch (e: Throwable) {
            _mMsgState.value = ErrorState(e.toString())
        }
    }

    fun getReadedStatus() {
        try {
            // The handler is empty, so a failed unread count posts nothing.
            val job = GlobalScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }) {
                val unReadMsgsCount = AppDatabase.getInstance().msgDao().getUnReadedMsgsCount()
                // True means no message is unread.
                _mMsgState.postValue(MsgReadedState(unReadMsgsCount == 0))
            }
            mJobList.add(job)
            job.invokeOnCompletion { mJobList.remove(job) }
        } catch (e: Throwable) {

        }
    }

    /**
     * GlobalScope jobs outlive this view model unless cancelled here.
     */
    override fun onCleared() {
        super.onCleared()
        mJobList.forEach {
            it?.cancel()
        }
        mJobList.clear()
    }

    /**
     * method echoes the argument, so observers can tell a refresh from an appended page.
     */
    data class MsgListState(val method: String, val lastPage: Boolean, val msgList: List<Msg>): State()

    data class MsgReadedState(val readedStatus: Boolean): State()
}
