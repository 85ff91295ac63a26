/*
 * Saves the Msg given at construction through the database instance's message DAO when invoked as
 * a suspend extension on a CoroutineScope.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.viewmodel

import com.fenviren.dj.dalvivo_check_control.db.AppDatabase
import com.fenviren.dj.dalvivo_check_control.db.Msg
import kotlinx.coroutines.CoroutineScope

internal class InsertMsgAction(private val viewModel: MainViewModel, private val msg: Msg) {
    suspend operator fun CoroutineScope.invoke() {
        AppDatabase.getInstance().msgDao().insertMsg(msg)

    }
}
