// Replaces AndPermission's Permission constants (com.yanzhenjie.permission, JCenter only)
package com.yanzhenjie.permission;

/**
 * Only three of AndPermission's many constants.
 */
public final class Permission {
    public static final String CAMERA = "android.permission.CAMERA";
    public static final String CALL_PHONE = "android.permission.CALL_PHONE";
    public static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";

    private Permission() {
    }
}
