/*
 * Fragment that launches a Bluetooth connection coroutine on the main thread and tracks its Job so
 * it can be cancelled when the view is destroyed.
 */
package com.fenviren.dj.dalvivo_check_control.bluetooth

import android.support.v4.app.Fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BleDemo : Fragment() {

    /**
     * 协程管理类
     */
    private val mLaunchManager = mutableListOf<Job>()

    fun initBle() {
        GlobalScope.launch(Dispatchers.Main) {
            //开始链接ble
            BleHelper.startConnectBle {
                ""
            }
        }.let { job ->
            mLaunchManager.add(job)
            // The job is added to the list before this handler is registered, so a job that has
            // already finished is still removed, because the handler then runs at once.
            job.invokeOnCompletion {
                //移除协程
                mLaunchManager.remove(job)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        //取消时完成回调会从列表中移除，故遍历副本
        mLaunchManager.toList().forEach {
            it.cancel()
        }
        mLaunchManager.clear()
    }
}
