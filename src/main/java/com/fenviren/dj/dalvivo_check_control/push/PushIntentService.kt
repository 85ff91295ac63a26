package com.fenviren.dj.dalvivo_check_control.push

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.gson.Gson
import com.fenviren.dj.dalvivo_check_control.bean.PushMsgBean
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.util.TimeUtils
import com.fenviren.dj.dalvivo_check_control.db.Msg
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTTransmitMessage

/**
 * 个推透传消息: the payload is a PushMsgBean in JSON. It reaches MainActivity as a Msg on bus key
 * "pushMsg" (stored for the message centre, its params kept as JSON in info for MsgActivity).
 */
class PushIntentService : GTIntentService() {

    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage?) {
        // A missing message or payload ends here without logging.
        val payload = msg?.payload ?: return
        // Malformed JSON gives null, the same as an empty payload, so both take the logged return
        // below.
        val pushMsgBean = try {
            Gson().fromJson(String(payload), PushMsgBean::class.java)
        } catch (e: Exception) {
            null
        }
        if (pushMsgBean == null) {
            loge("推送消息解析失败")
            return
        }
        // A missing title or text becomes an empty string; params are stored as their JSON even
        // when null.
        val pushMsg = Msg(pushMsgBean.title ?: "", pushMsgBean.text ?: "",
                TimeUtils.getStrTime(pushMsgBean.startTime), Gson().toJson(pushMsgBean.params))
        // Sent on the main thread one by one; posted values could collapse into the last one.
        Handler(Looper.getMainLooper()).post { StringBusState("pushMsg", pushMsg).sendBusMsg() }
    }
}
