/*
 * Asks for runtime permissions in three stages: it finds which requested permissions are missing,
 * optionally explains in a dialog first, then asks the system and routes the answer to one
 * callback. Requests waiting for an answer are kept in mPermissionBuilders under their request
 * code. createPermissionBuilderAndRequest adds them, and onRequestPermissionsResult or the
 * rationale cancel removes them, so a second request with the same code overwrites the first.
 */
package com.bj.jhwlkj.ytzc.util.permission;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 需要运行时权限的界面的基类。
 * 每次申请最终只回调一次：全部获得 → granted；有被拒绝 → denied；
 * 用户在说明对话框中取消，或权限被永久拒绝后的设置对话框被关闭 → 对话框回调。
 */
public class PermissionActivity extends BaseActivity {

    // 正在等待结果的申请，按请求码保存
    private final SparseArray<PermissionBuilder> mPermissionBuilders = new SparseArray<>();

    /**
     * 创建并发起一次权限申请
     *
     * @param requestCode    请求码
     * @param rationale      申请前的说明
     * @param rationaleAgain 被永久拒绝后去设置的说明
     * @param grantedListener 全部获得
     * @param deniedListener  有被拒绝
     * @param dialogListener  说明对话框被关闭
     * @param permissions     要申请的权限
     */
    public void createPermissionBuilderAndRequest(int requestCode, @StringRes int rationale,
                                                  @StringRes int rationaleAgain,
                                                  OnPermissionsGrantedListener grantedListener,
                                                  OnPermissionsDeniedListener deniedListener,
                                                  DialogInterface.OnClickListener dialogListener,
                                                  String... permissions) {
        // The builder is built before checking, so even the path with nothing to ask can hand it
        // to the granted callback.
        final PermissionBuilder builder = new PermissionBuilder(requestCode, rationale, rationaleAgain,
                grantedListener, deniedListener, dialogListener, permissions);

        final List<String> notGranted = new ArrayList<>();
        boolean showRationale = false;
        // Collects only the missing permissions; if any one of them has a rationale, the dialog is
        // shown for all of them.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    showRationale = true;
                }
            }
        }

        // 已经全部获得
        if (notGranted.isEmpty()) {
            if (grantedListener != null) {
                // Receives every requested permission. The builder is never stored on this path,
                // so no system result follows.
                grantedListener.onPermissionsGranted(builder, Arrays.asList(permissions));
            }
            return;
        }

        // Stored before the dialog or the request, because onRequestPermissionsResult looks it up
        // by this code.
        mPermissionBuilders.put(requestCode, builder);
        // The dialog is not cancelable, so the user must pick a button, and the request ends
        // either in a system prompt or in the dialog callback.
        if (showRationale) {
            // 用户之前拒绝过，先说明原因
            new AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Asks only for the permissions that are still missing, not the full
                            // list.
                            requestPermissions(builder, notGranted);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dropped here because no system result will come for this code.
                            mPermissionBuilders.remove(builder.getRequestCode());
                            if (builder.getDialogListener() != null) {
                                builder.getDialogListener().onClick(dialog, which);
                            }
                        }
                    })
                    .show();
        } else {
            requestPermissions(builder, notGranted);
        }
    }

    private void requestPermissions(PermissionBuilder builder, List<String> permissions) {
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]),
                builder.getRequestCode());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final PermissionBuilder builder = mPermissionBuilders.get(requestCode);
        // Results for codes that are not in the map, whether from other requests or already
        // handled, are ignored.
        if (builder == null) {
            return;
        }
        // Removed before the callbacks run, so a repeated result for the same code is ignored.
        mPermissionBuilders.remove(requestCode);

        List<String> denied = new ArrayList<>();
        boolean neverAskAgain = false;
        for (int i = 0; i < permissions.length; i++) {
            // A missing result entry counts as denied. An empty result, which the system gives for
            // an interrupted request, leaves denied empty and falls through to the denied callback
            // with an empty list.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // After a denial, the absence of a rationale means the user chose not to be asked
                // again. One such permission is enough to send the whole outcome to the settings
                // dialog instead of the denied callback.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    neverAskAgain = true;
                }
            }
        }

        // The length check keeps an empty result from counting as all granted.
        if (permissions.length > 0 && denied.isEmpty()) {
            if (builder.getGrantedListener() != null) {
                // Passes the builder's full list, including permissions that were already held
                // before this request.
                builder.getGrantedListener().onPermissionsGranted(builder, Arrays.asList(builder.getPermissions()));
            }
        } else if (neverAskAgain) {
            // 被永久拒绝，引导用户去设置里打开
            new AlertDialog.Builder(this)
                    .setMessage(builder.getRationaleAgain())
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's details page in system settings. The dialog
                            // listener runs right after the page is started, not when the user
                            // comes back.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                            if (builder.getDialogListener() != null) {
                                builder.getDialogListener().onClick(dialog, which);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (builder.getDialogListener() != null) {
                                builder.getDialogListener().onClick(dialog, which);
                            }
                        }
                    })
                    .show();
        } else {
            if (builder.getDeniedListener() != null) {
                // Receives only the permissions that were denied.
                builder.getDeniedListener().onPermissionsDenied(builder, denied);
            }
        }
    }
}
