/*
 * Callback for a permission request that ended with a denial; it receives the request and the list
 * of denied permissions.
 */
package com.bj.jhwlkj.ytzc.util.permission;

import java.util.List;

/**
 * 申请的权限有被拒绝的
 */
public interface OnPermissionsDeniedListener {
    void onPermissionsDenied(PermissionBuilder permissionBuilder, List<String> deniedPermissions);
}
