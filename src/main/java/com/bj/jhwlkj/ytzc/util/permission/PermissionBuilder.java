/*
 * Holds one permission request and never changes after construction. PermissionActivity creates it
 * and keeps it under its request code until the system answers, then reads its callbacks to route
 * the outcome and rationaleAgain for the settings dialog.
 */
package com.bj.jhwlkj.ytzc.util.permission;

import android.content.DialogInterface;
import android.support.annotation.StringRes;

/**
 * 一次权限申请：请求码、说明文字、要申请的权限和回调
 */
public class PermissionBuilder {

    /**
     * Serves as the key in PermissionActivity's pending map and as the code passed to the system,
     * so it must differ between requests that are in flight at the same time.
     */
    private final int requestCode;
    @StringRes
    private final int rationaleAgain;
    private final OnPermissionsGrantedListener grantedListener;
    private final OnPermissionsDeniedListener deniedListener;
    /**
     * Called for the rationale dialog's cancel button and for both buttons of the settings dialog,
     * with that dialog and the button pressed.
     */
    private final DialogInterface.OnClickListener dialogListener;
    /**
     * Stored as passed with no copy, so getPermissions returns the same array.
     */
    private final String[] permissions;

    public PermissionBuilder(int requestCode, @StringRes int rationale, @StringRes int rationaleAgain,
                             OnPermissionsGrantedListener grantedListener,
                             OnPermissionsDeniedListener deniedListener,
                             DialogInterface.OnClickListener dialogListener,
                             String... permissions) {
        this.requestCode = requestCode;
        this.rationaleAgain = rationaleAgain;
        this.grantedListener = grantedListener;
        this.deniedListener = deniedListener;
        this.dialogListener = dialogListener;
        this.permissions = permissions;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * 被永久拒绝后，引导用户去设置里打开
     */
    public int getRationaleAgain() {
        return rationaleAgain;
    }

    public OnPermissionsGrantedListener getGrantedListener() {
        return grantedListener;
    }

    public OnPermissionsDeniedListener getDeniedListener() {
        return deniedListener;
    }

    /**
     * 说明对话框被用户关闭时的回调
     */
    public DialogInterface.OnClickListener getDialogListener() {
        return dialogListener;
    }

    public String[] getPermissions() {
        return permissions;
    }
}
