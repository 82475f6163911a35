/*
 * Checks a remote version list for a newer build of the running app and, when one exists, asks the
 * user to download it. getUpdateApp makes a blocking HTTP GET keyed by the package name and maps
 * the first non-link entry into an AppUpdateEntity. handleResult then compares that entity's
 * version with the installed versionName and shows an AlertDialog. Both versions are compared as
 * integers built from their digits only. A forced update makes the dialog non-cancelable and calls
 * exitApp after either button.
 */
package com.bj.jhwlkj.ytzc.module.updateapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.activity.main.moredevicelocation.MoreDeviceLocationActivity;
import com.bj.jhwlkj.ytzc.base.MyBaseModuleImpl;
import com.bj.jhwlkj.ytzc.entity.AppUpdateEntity;
import com.bj.jhwlkj.ytzc.util.LogUtil;
import com.bj.jhwlkj.ytzc.util.SPUtils;

import io.reactivex.Observable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateAppModuleImpl extends MyBaseModuleImpl {

    /**
     * The request runs synchronously on the calling thread, and the finished entity is wrapped
     * with Observable.just, so the network work happens at call time rather than on subscription.
     * Any exception, such as an unparsable body or a missing Vers array, is printed, and the
     * entity is returned with whatever fields were already set.
     */
    public Observable<AppUpdateEntity> getUpdateApp(Context context) {

        AppUpdateEntity details = new AppUpdateEntity();
        try {
            String packageName = context.getPackageName();

            String url = "http://updates.example:81/api/app/getlist?" + "code="+packageName+"&key=" + "YOUR_API_KEY";
            String result = mHttpUtil.executeVolley("get",url,null);
            JSONObject checkUrl = new JSONObject(result);
            JSONArray jsonArray = checkUrl.getJSONArray("Vers");

            // Entries flagged IsLink are skipped, and the first remaining entry wins, so the
            // server's order decides which version is offered. An empty array, or one holding only
            // link entries, leaves the entity blank.
            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject everyDetail = jsonArray.getJSONObject(i);
                    //是链接地址就跳过
                    if (everyDetail.optBoolean("IsLink")) {
                        continue;
                    }
                    // VerNo and LinkAddr are required, because getString throws when they are
                    // absent and control ends in the catch. UpdateDesc and ForceUpdate fall back
                    // to empty strings.
                    details.setVersion(everyDetail.getString("VerNo"));
                    details.setDownloadUrl(everyDetail.getString("LinkAddr"));
                    details.setUpdateDesc(everyDetail.optString("UpdateDesc"));
                    details.setIsMustUpdate(everyDetail.optString("ForceUpdate"));
                    return Observable.just(details);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.just(details);
    }

    /**
     * Returns false when there is nothing to show: a null entity, or an installed version at least
     * as new. Otherwise it returns true, including when the digit-only web version is 0, in which
     * case no dialog appears. NameNotFoundException from getPackageInfo propagates to the caller.
     */
    public static boolean handleResult(final Context context, AppUpdateEntity updateDetails) throws PackageManager.NameNotFoundException {

        if (updateDetails == null)
            return false;
        int webVersion = 0;
        String cVersion, vName;


        // Every non-digit is stripped before parsing, so "V2.2.0" becomes 220. The installed
        // "2.1.0" becomes 210 the same way, and because 210 < 220 the dialog is shown.
        Matcher m = Pattern.compile("[^0-9]").matcher(updateDetails.getVersion());
        vName = m.replaceAll("").trim();
        webVersion = Integer.valueOf(vName);

        //下载地址
        final String mUpdateUrl = updateDetails.getDownloadUrl();
        if (webVersion != 0) {
            // The server version is saved before the comparison, so it is recorded whether or not
            // an update is needed.
            SPUtils.putInt(context, "web_update_version", webVersion);
            /**
             * 获取当前应用程序信息
             */
            PackageInfo mPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            cVersion = mPackageInfo.versionName;

            m = Pattern.compile("[^0-9]").matcher(cVersion);
            String cVersion1 = m.replaceAll("").trim();
            int mCurrentVersionCode = Integer.valueOf(cVersion1);


            LogUtil.e("版本检测", "当前版本:" + mCurrentVersionCode + ",最新版本:" + webVersion);

            if (mCurrentVersionCode >= webVersion) {
                // The check time is recorded only when the installed app is already current.
                SPUtils.putLong(context, "checkUpdateTime", System.currentTimeMillis());
                return false;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.has_update));



            // The description is shown only when it is not null, not empty and not the literal
            // text "null".
            if ((updateDetails.getUpdateDesc() != null) && (!updateDetails.getUpdateDesc().equals("null")) && !updateDetails.getUpdateDesc().equals("")) {
                builder.setMessage(updateDetails.getUpdateDesc());
            }
            //判断是强制更新,还是可选择性更新
            DialogInterface.OnClickListener cancelListener = null;
            // Only the exact string "true" in ForceUpdate counts as forced. In that case back
            // presses and outside touches cannot dismiss the dialog, and Cancel calls exitApp.
            // Otherwise Cancel has a null listener and just closes the dialog.
            if (updateDetails.getIsMustUpdate() != null && updateDetails.getIsMustUpdate().equals("true")) {
                builder.setCancelable(false);
                cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitApp(context);
                    }
                };
            }
            builder
                    .setNegativeButton(context.getResources().getString(R.string.cancel), cancelListener)
                    .setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(mUpdateUrl));
                            context.startActivity(intent);
                            // In forced mode, exitApp runs right after the download URL is handed
                            // to an ACTION_VIEW intent.
                            if (updateDetails.getIsMustUpdate() != null && updateDetails.getIsMustUpdate().equals("true")) {
                                exitApp(context);
                            }
                        }
                    }).show();
        }
        return true;
    }

    /**
     * This method ends nothing itself; it only starts MoreDeviceLocationActivity with the boolean
     * extra exitApp set to true.
     */
    private static void exitApp(Context context) {
        Intent intent = new Intent(context, MoreDeviceLocationActivity.class);
        intent.putExtra("exitApp", true);
        context.startActivity(intent);
    }
}
