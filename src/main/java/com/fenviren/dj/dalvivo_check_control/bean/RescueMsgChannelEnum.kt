/*
 * Maps a channel key ("1" or "2") to its label prefix; getTypeValue returns the first matching
 * label, or an empty string for any other key.
 */
package com.fenviren.dj.dalvivo_check_control.bean

enum class RescueMsgChannelEnum(val channelKey: String, val channelValue: String) {
    ORDERING("1", "客服："),
    OPERATING("2", "车务App：");

    companion object {
        fun getTypeValue(key: String): String {
            var channelValue = ""
            for (it in values()) {
                if (it.channelKey == key) {
                    channelValue = it.channelValue
                    break
                }
            }
            return channelValue
        }
    }
}
