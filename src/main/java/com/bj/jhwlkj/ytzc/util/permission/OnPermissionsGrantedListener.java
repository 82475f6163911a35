/*
 * Callback for a request whose permissions are all held; it receives the request and its full
 * permission list.
 */
package com.bj.jhwlkj.ytzc.util.permission;

import java.util.List;

/**
 * 申请的权限全部获得
 */
public interface OnPermissionsGrantedListener {
    void onPermissionsGranted(PermissionBuilder permissionBuilder, List<String> permissions);
}
