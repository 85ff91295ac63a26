/*
 * Maps each parking tag id, including the negative ids -2 and -1, to a mipmap icon resource.
 */
package com.fenviren.dj.dalvivo_check_control.bean

import com.fenviren.dj.dalvivo_check_control.R

enum class ParkingTagEnum(val tagId: Int, val resId: Int) {
    CHARGE_OIL(-2, R.mipmap.ic_charge_oil_tag),
    OIL(-1, R.mipmap.ic_oil_tag),
    FUN(1, R.mipmap.ic_fun_tag),
    CHARGE(2, R.mipmap.ic_charge_tag),
    FIX(3, R.mipmap.ic_fix_tag),
    CLEAN(4, R.mipmap.ic_clean_tag);

    companion object {
        /**
         * 根据返回类别获取图标资源
         */
        fun getResId(tagId : Int) : Int {
            // Stays 0 when no entry matches: getResId(0) returns 0, while getResId(2) returns
            // R.mipmap.ic_charge_tag; 0 is never a valid resource id.
            var res = 0
            for (type in ParkingTagEnum.values()){
                if(type.tagId == tagId){
                    res = type.resId
                    break
                }
            }

            return res
        }
    }
}
