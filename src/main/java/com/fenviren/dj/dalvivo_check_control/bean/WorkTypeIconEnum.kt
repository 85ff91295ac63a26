/*
 * Maps each work type code to a mipmap icon, with several codes sharing one icon: every "02-"
 * transfer code, including "02-01-01", uses ic_car_transfer. The key set matches WorkTypeEnum's
 * codes one for one, so a type added there gets no icon until an entry is added here.
 */
package com.fenviren.dj.dalvivo_check_control.bean

import com.fenviren.dj.dalvivo_check_control.R

enum class WorkTypeIconEnum(val typeKey: String, val typeResId: Int) {
    SEND_CHARGE("01-02", R.mipmap.ic_car_charge),
    TAKE_CHARGE("01-03", R.mipmap.ic_car_charge),
    OIL("01-01", R.mipmap.ic_car_oil),
    FUN_TRANSFER("02-02", R.mipmap.ic_car_transfer),
    ASSIGN_TRANSFER("02-01", R.mipmap.ic_car_transfer),
    OVER_STOP_TRANSFER("02-03", R.mipmap.ic_car_transfer),
    RESERVE_REMIND_TRANSFER("02-04", R.mipmap.ic_car_transfer),
    BONUS_TRANSFER("02-05", R.mipmap.ic_car_transfer),
    RESERVE_TRANSFER("02-06", R.mipmap.ic_car_transfer),
    GRID_TRANSFER("02-07", R.mipmap.ic_car_transfer),
    NO_ORDER_TRANSFER("02-08", R.mipmap.ic_car_transfer),
    CITY_TRANSFER("02-01-01", R.mipmap.ic_car_transfer),
    ACTIVITY_RESERVE_TRANSFER("02-09",R.mipmap.ic_car_transfer),
    CLEAN("03-01", R.mipmap.ic_car_clean),
    SEND_CLEAN("03-02", R.mipmap.ic_car_clean),
    TAKE_CLEAN("03-03", R.mipmap.ic_car_clean),
    BATTERY_CHARGE("04-01", R.mipmap.ic_car_elecbox),
    RESCUE("05", R.mipmap.ic_car_rescue),
    CHECK("06-01",R.mipmap.ic_car_check),
    CHECK_ABNORMAL_REMOVE("06-02",R.mipmap.ic_car_check),
    CHECK_CANCEL_TIMES("06-03",R.mipmap.ic_car_check);
    companion object {

        fun getTypeResId(key: String?): Int {
            // Zero is never a valid Android resource id, so a null or unknown key returns 0
            // instead of an icon.
            var resValue = 0
            // The keys are unique, so the first exact match is the only match.
            for (it in values()) {
                if (it.typeKey == key) {
                    resValue = it.typeResId
                    break
                }
            }
            return resValue
        }

    }
}
