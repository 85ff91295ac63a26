/*
 * Names seven integer status codes, one through seven, for a transfer task.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model

object TransferWorkStatus {
    /**
     * These are const values, so uses compile to plain Int literals.
     */
    const val LOCK_STATUS = 1

    const val WAIT_GRAB_STATUS = 2

    const val GRABBED_STATUS = 3

    const val TRANSFERING_STATUS = 4

    const val FINISHED_STATUS = 5

    const val CANCELED_STATUS = 6

    const val INVALID_STATUS = 7
}
