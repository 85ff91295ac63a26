/*
 * Maps each Bluetooth command constant to its string command name.
 */
package com.fenviren.dj.dalvivo_check_control.bluetooth

/**
 * 蓝牙命令
 */
enum class BleCommandEnum(command: String) {
    //寻车
    FINDCAR("findCar"),
    //开门
    OPENDOOR("openDoor"),
    //关门
    CLOSEDOOR("closeDoor"),
    //断电
    POWEROFF("powerOff"),
    //上电
    POWERON("powerOn"),

    //强制开门
    FORCE_OPENDOOR("forceOpenDoor"),
    //强制关门
    FORCE_CLOSEDOOR("forceCloseDoor"),

    //开门上电同步进行
    OPENDOOR_AND_POWERON("openDoorAndPowerOn"),
    //关门断电同步进行
    CLOSEDOOR_AND_POWEROFF("closeDoorAndPowerOff");

    /**
     * The initial value is overwritten in init for every constant, so each one holds its own name.
     */
    var command: String = "findCar"
        internal set

    init {
        this.command = command
    }

}
