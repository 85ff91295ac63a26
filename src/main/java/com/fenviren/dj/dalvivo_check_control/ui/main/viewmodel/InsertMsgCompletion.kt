/*
 * Takes a nullable Throwable and removes the job passed at construction from the view model's
 * mJobList, whatever the throwable is.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.viewmodel

import com.fenviren.dj.dalvivo_check_control.db.Msg
import kotlinx.coroutines.Job

internal class InsertMsgCompletion(
    private val job: Job,
    private val viewModel: MainViewModel,
    private val msg: Msg
    ) {
    operator fun invoke(e: Throwable?) {
        viewModel.mJobList.remove(job)
    }
}
