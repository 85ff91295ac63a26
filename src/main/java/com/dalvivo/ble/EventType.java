package com.dalvivo.ble;

/**
 * 消息事件类型: the event byte of a frame; a reply carries the event of its request
 */
public enum EventType {
    CMD_CARCTROL((byte) 0x01),
    CMD_IDCARDCTRL((byte) 0x02),
    CMD_IDREAD((byte) 0x03),
    CMD_REQ_KEY((byte) 0x04),
    CMD_REQ_CHECKOUT_KEY((byte) 0x05),
    CMD_REQ_RETURN_CAR((byte) 0x06);

    private final byte event;

    EventType(byte event) {
        this.event = event;
    }

    public byte getEvent() {
        return event;
    }

    /**
     * @return the type of this event byte, or null for an unknown one
     */
    public static EventType getEventType(byte event) {
        // Checks the values in order and returns null for any byte not listed, which validCMD
        // turns into false.
        for (EventType type : values()) {
            if (type.event == event) {
                return type;
            }
        }
        return null;
    }

    public static boolean validCMD(byte event) {
        return getEventType(event) != null;
    }
}
