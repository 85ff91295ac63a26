package com.dalvivo.ble;

/**
 * 指令
 */
public class Action {

    /**
     * 车控指令: 0x02..0x07 as the app's BleCommandResult lists them, the two combined commands after them
     */
    public enum CarCtrl {
        OPENDOOR(0x02),
        CLOSEDOOR(0x03),
        POWEROFF(0x04),
        POWERON(0x05),
        FORCE_OPENDOOR(0x06),
        FORCE_CLOSEDOOR(0x07),
        OPENDOOR_AND_POWERON(0x08),
        CLOSEDOOR_AND_POWEROFF(0x09);

        /**
         * Each value fits one byte, as CarCtrlContentDown.encodeContent keeps only the low byte of
         * its cmd.
         */
        private final int cmd;

        CarCtrl(int cmd) {
            this.cmd = cmd;
        }

        public int getCmd() {
            return cmd;
        }
    }
}
