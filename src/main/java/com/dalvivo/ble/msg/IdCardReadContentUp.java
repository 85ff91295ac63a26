package com.dalvivo.ble.msg;

import com.dalvivo.ble.msg.base.MessageContent;

/**
 * 司机证件信息: kept as raw content
 */
public class IdCardReadContentUp extends MessageContent {
}
