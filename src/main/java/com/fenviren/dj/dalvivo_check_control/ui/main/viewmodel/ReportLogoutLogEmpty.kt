package com.fenviren.dj.dalvivo_check_control.ui.main.viewmodel

import kotlinx.coroutines.CoroutineScope

internal class ReportLogoutLogEmpty {
    /**
     * Runs when the logout log report returns nothing; it has no effect.
     */
    suspend operator fun CoroutineScope.invoke() {
        // nothing to do for an empty result
    }
}
