/*
 * Static helpers for an Android app: they size a ListView or GridView to its full content, read
 * files and raw or classpath resources, show toasts and one shared progress dialog, check running
 * services, read version and manifest meta-data, and block repeat clicks within one second. The
 * device identifier path starts at getMyUUID. It reconciles a copy kept in a file under
 * getSDCardPath() + "/libs/" with a copy kept in SharedPreferences. When both are empty it creates
 * a new ID from getTheDeviceId or a random UUID. getSDCardPath in turn probes candidate mount
 * points with isCanWrite. The only static state is the dialog reference and the time of the last
 * accepted click.
 */
package com.bj.jhwlkj.ytzc.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.bj.jhwlkj.ytzc.application.MyApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * <p>描述：工具类<p>
 * <p>项目中使用到的一些常用方法<p>
 */

public class Tools {
    /**
     * Single dialog shared by showProgressDialog and closeProgressDialog; while it is non-null a
     * dialog is open, so another show call does nothing.
     */
    private static ProgressDialog progressDialog = null;
    /**
     * ListView & GridView计算每一项真正的高度
     * @param listView
     */
    @SuppressLint("NewApi")
    public static void setListOrGridViewHeightBasedOnChildren(View listView) {
        // Grows the view to the sum of its measured item heights plus spacing, so every item shows
        // without scrolling. Items are measured with measure(0, 0), an UNSPECIFIED spec, so each
        // reports its natural size. The view must already have LayoutParams, because they are read
        // and changed in place. Any View that is neither a ListView nor a GridView is left
        // untouched.
        if (listView instanceof ListView) {
            ListView mListView = (ListView) listView;
            // 获取ListView对应的Adapter
            ListAdapter listAdapter = mListView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
                // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, mListView);
                // 计算子项View 的宽高
                listItem.measure(0, 0);
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            // Dividers sit between items, so n items add n - 1 divider heights; for example, 4
            // items of 50 px with a 2 px divider give 206 px.
            params.height = totalHeight
                    + (mListView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            mListView.setLayoutParams(params);
        } else if (listView instanceof GridView) {
            GridView mGridView = (GridView) listView;
            ListAdapter adapter = mGridView.getAdapter();
            if (adapter == null) {
                return;
            }
            // 计算所有item的高度的总和：
            int totalHeight = 0;
            // The loop runs once per row, the last partial row included. For example, 7 items
            // in 3 columns run it three times, measuring adapter positions 0, 1 and 2 as the row heights.
            int rows = (adapter.getCount() + mGridView.getNumColumns() - 1) / mGridView.getNumColumns();
            for (int i = 0; i < rows; i++) {
                // listAdapter.getCount()返回数据项的数目
                // 一行叫一个item
                View listItem = adapter.getView(i, null, mGridView);
                // 计算子项View 的宽高
                listItem.measure(0, 0);
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }
            // 高度=总和+间距的高度：
            // 得到GridView的布局参数的对象：
            ViewGroup.LayoutParams params = mGridView.getLayoutParams();
            // Spacing is multiplied by the row count minus one, so 7 items in 3 columns with 10 px
            // spacing add 20 px.
            params.height = totalHeight
                    + (mGridView.getVerticalSpacing() * (rows - 1));
            // mGridView.getVerticalSpacing()获取子项间的垂直间距
            // params.height最后得到整个GridView完整显示需要的高度
            mGridView.setLayoutParams(params);
        }
    }


    /**
     * 读取文件
     * @param fileNamewithPath  文件路径
     * @return  Byte数组
     */
    public static byte[] readFileFromSdcard(String fileNamewithPath) {
        // The buffer is sized from available() and filled by a single read(). If opening fails,
        // the exception is printed and null is returned. The stream is closed in finally whenever
        // it was opened.
        FileInputStream is = null;
        byte[] buffer = null;
        try {
            is = new FileInputStream(fileNamewithPath);
            buffer = new byte[is.available()];
            is.read(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }


    /**
     * 读取raw资源文件的内容
     *
     * @param context the context
     * @param resId   资源id
     * @return 文件内容
     */
    public static String getRawResourceString(Context context,int resId) {
        // readLine drops line terminators and each line gets "\n" appended again, so CRLF becomes
        // LF and a non-empty result always ends in a newline, while an empty resource gives "".
        // Read errors are printed, and whatever was read so far is returned.
        InputStream in = context.getResources().openRawResource(resId);
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(in, "utf8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(isr);
        StringBuffer buffer = new StringBuffer("");
        String str;
        try {
            while ((str = reader.readLine()) != null) {
                buffer.append(str);
                buffer.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer.toString();
    }


    /**
     * 描述：获取当前版本号.
     *
     * @return the current version
     */
    public static String getCurrentVersion(Context context) throws PackageManager.NameNotFoundException {
        // NameNotFoundException is passed to the caller rather than handled here; the result is
        // the manifest versionName string, not the numeric version code.
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
        return pi.versionName;
    }

    public static Properties getConfigProperties() {
        Properties props = new Properties();
        // The file is looked up on the classpath through Tools.class rather than through
        // AssetManager. An IOException while loading is printed, and the returned Properties hold
        // whatever was loaded, possibly nothing.
        InputStream in = Tools.class.getResourceAsStream("/assets/appname.properties");
        try {
            // 加载props文件
            props.load(in);
        } catch (IOException e) {
            // 出错时打印
            e.printStackTrace();
        }
        return props;
    }

    /**
     * 描述：提示消息.
     *
     * @param context the context
     * @param message the message
     */
    public static void showInfo(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * 描述：初始化正在加载框.
     *
     * @param mContext the m context
     * @param msg      the msg
     */
    public static void showProgressDialog(Activity mContext, String msg) {
        // While a dialog is open, later calls are ignored, so a new Activity or message is not
        // applied. Touches outside the dialog do not dismiss it; closeProgressDialog is what ends
        // it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(msg);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * 描述：关闭正在加载进度框.
     *
     */
    public static void closeProgressDialog() {
        // Clearing the reference after cancel lets the next showProgressDialog build a fresh
        // dialog; with nothing open this does nothing.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
            System.gc();
        }
    }


    /**
     * 描述：判断服务是否启动.
     *
     * @param context   the context
     * @param ServiceName the service name
     * @return the boolean
     */
    public static boolean isServiceRunning(Context context, String ServiceName) {

        // getRunningServices(30) returns at most 30 entries, so a service outside those is
        // reported as not running. ServiceName must be the fully qualified class name, because it
        // is compared with equals against ComponentName.getClassName().
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(30);
        if (runningService.size() <= 0) {
            return false;
        }
        boolean isRunning = false;
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals(
                    ServiceName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    // 得到设备的id
    public static String getTheDeviceId(Context context) {
        try {
            String simSerial = "";
            String device_id = "";
            // Each value is prefixed with "", so a null result becomes the text "null" and hashing
            // still runs. The UUID is built from hash codes, not from the raw identifiers: the
            // high 64 bits come from the ANDROID_ID hash, and the low bits combine the device ID
            // hash shifted left 32 with the SIM serial hash. Any exception, such as a
            // SecurityException when the phone-state permission is missing, is printed and null is
            // returned, which getMyUUID treats as empty.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            device_id = "" + tm.getDeviceId();

            simSerial = "" + tm.getSimSerialNumber();
            String android_id = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            String uniqueId = new UUID(android_id.hashCode(),
                    ((long) device_id.hashCode() << 32) | simSerial.hashCode()).toString();

            return uniqueId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMyUUID(Context context) {
        // szPath ends with "/" because writeFileString and getFileString join the folder and the
        // file name by plain concatenation.
        final String szPath = getSDCardPath() + "/libs/";
        final String szFileName = context.getPackageName() + "_deviceId";
        LogUtil.e("Tools","path ="+szPath);
        // Locking on the passed Context serializes callers that share that object, so they cannot
        // both create and store different IDs. The branches below reconcile the file copy with the
        // SharedPreferences copy under the key PHONE_DEVICE_UUID.
        synchronized (context) {
            String szUniqueID = getFileString(szPath, szFileName);
            String szId = SPUtils.getString(context, "PHONE_DEVICE_UUID", null);
            if (!TextUtils.isEmpty(szUniqueID) && !TextUtils.isEmpty(szId) && szUniqueID.equals(szId)) {
                return szUniqueID;
            } else if (!TextUtils.isEmpty(szUniqueID) && TextUtils.isEmpty(szId)) {
                SPUtils.putString(context, "PHONE_DEVICE_UUID", szUniqueID);
                return szUniqueID;
            } else if (!TextUtils.isEmpty(szId) && TextUtils.isEmpty(szUniqueID)) {
                writeFileString(szPath, szFileName, szId);
                return szId;
            } else if (!TextUtils.isEmpty(szUniqueID) && !TextUtils.isEmpty(szId) && !szUniqueID.equals(szId)) {
                writeFileString(szPath, szFileName, szId);
                return szId;
            } else if (TextUtils.isEmpty(szUniqueID) && TextUtils.isEmpty(szId)) {
                // 文件和SharedPreferences中都没有时，取设备ID，取不到则随机生成一个UUID
                szUniqueID = getTheDeviceId(context);
                if (TextUtils.isEmpty(szUniqueID)) {
                    UUID uuid = UUID.randomUUID();
                    // The random fallback is the UUID's 32 hex digits with the dashes removed,
                    // upper-cased, so its shape differs from the dashed lower-case IDs that
                    // getTheDeviceId returns.
                    szUniqueID = uuid.toString().replace("-", "").toUpperCase();
                }
                // 同时保存到文件和SharedPreferences中
                writeFileString(szPath, szFileName, szUniqueID);

                SPUtils.putString(context, "PHONE_DEVICE_UUID", szUniqueID);

                return szUniqueID;
            }

            return szUniqueID;
        }
    }

    public static String getSDCardPath() {
        String path;
        // When external storage is mounted, the standard directory is returned at once. Otherwise
        // /proc/mounts is scanned for a writable mount point whose line mentions storage, emulated
        // or sdcard.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return Environment.getExternalStorageDirectory().getPath();
        } else{
            Runtime runtime = Runtime.getRuntime();
            try {
                Process proc = runtime.exec("cat /proc/mounts");
                BufferedInputStream bis = new BufferedInputStream(proc.getInputStream());
                BufferedReader br = new BufferedReader(new InputStreamReader(bis));
                String line;
                while ((line = br.readLine()) != null){
                    LogUtil.e("Tools",line);
                    if (line.contains("storage") || line.contains("emulated") || line.contains("sdcard")){
                        LogUtil.e("Tools","===================================");
                        // Mount lines are space-separated as device, mount point, type, options
                        // and two numbers, so arr[1] is the mount point; for example, "/dev/fuse
                        // /storage/emulated fuse rw 0 0" yields "/storage/emulated".
                        String[] arr = line.split(" ");
                        if (arr != null && arr.length >= 5){
                            String szPath = arr[1].replace("/.android_secure","");
                            if (isCanWrite(szPath)){
                                return szPath;
                            } else{
                                // File.listFiles()可能为null
                                File f = new File(szPath);
                                // If the mount point itself is not writable, its first listed
                                // child is tried instead. When listing returns null, its "/0"
                                // subdirectory is tried.
                                if (f.isDirectory()){
                                    File[] arrFSub = f.listFiles();
                                    if (arrFSub != null && arrFSub.length > 0){
                                        String szPathSub = arrFSub[0].getAbsolutePath();
                                        if (isCanWrite(szPathSub)){
                                            return szPathSub;
                                        }
                                    } else {
                                        if (arrFSub == null){
                                            LogUtil.e("Tools",szPath+".listFiles()为空");
                                            String szPathSub = f.getAbsolutePath()+"/0";
                                            if (isCanWrite(szPathSub)){
                                                return szPathSub;
                                            }
                                        } else{
                                            LogUtil.e("Tools",szPath+"底下无子目录="+arrFSub);
                                        }
                                    }
                                }
                            }
                        }
                        LogUtil.e("Tools","===================================");
                    }

                    // waitFor blocks until the cat process exits; exit code 1 is only logged and
                    // does not stop the scan.
                    int exitCode = proc.waitFor();
                    if (exitCode != 0){
                        if (proc.exitValue()==1) {
                            LogUtil.e("Tools", "命令执行失败!");
                        }
                    }

                }

                br.close();
                bis.close();

            } catch (Exception e) {
                // Any failure starting or reading the command falls back to the standard external
                // storage path, the same value returned when no candidate proves writable.
                LogUtil.e("Tools", e.toString());
                return Environment.getExternalStorageDirectory().getPath();
            }
        }
        LogUtil.e("Tools","===================================");
        path = Environment.getExternalStorageDirectory().getPath();
        LogUtil.e("Tools","===================================");
        return path;
    }

    /**
     * Writability is proven by actually creating a subdirectory and deleting it again; canWrite()
     * alone is not taken as proof. The directory is named "test_" plus day, month, year, "_" and
     * then hours, minutes, seconds. If mkdirs returns false, the path counts as not writable.
     */
    public static boolean isCanWrite(String szPath){
        File f = new File(szPath);
        if (f.isDirectory() && f.canWrite()){
            String szCanWritePath = f.getAbsolutePath();
            // 月份用大写的M，小写的m表示分钟
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss");
            String szDate = sdf.format(new Date());
            String szWriteDir = "test_"+szDate;
            File fTmp = new File(szCanWritePath, szWriteDir);
            boolean bMkdir = fTmp.mkdirs();
            if (bMkdir){
                fTmp.delete();
                LogUtil.e("Tools",szPath+"写入成功");
                return true;
            }
            LogUtil.e("Tools",szPath+"写入失败");
        }
        else{
            LogUtil.e("Tools",szPath+"不可写");

        }
        return false;

    }


    // 将字符串写入文件
    private static void writeFileString(String szFilePath, String szFileName,
                                        String szStr) {

        // The folder and the file are created if missing. FileOutputStream then truncates any
        // existing content, so the file holds only szStr encoded as UTF-8. Errors are printed and
        // swallowed, so callers cannot tell whether the write succeeded.
        try {
             /*
             * 创建文件夹
             */
            File fFolder = new File(szFilePath);
            if (!fFolder.exists()) {
                fFolder.mkdirs();
            }
            /*
             * 创建文件
             */
            File fTmp = new File(szFilePath + szFileName);
            if (!fTmp.exists()) {
                fTmp.createNewFile();
            }
            FileOutputStream f = new FileOutputStream(szFilePath + szFileName);
            f.write(szStr.getBytes("utf-8"));
            f.flush();
            f.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 从文件中读取
    private static String getFileString(String szFilePath, String szFileName) {

        try {
            // Returns null both when the file does not exist and on read errors. Otherwise the
            // whole file is read in 4096-byte chunks and decoded with the platform default
            // charset.
            String szFileString = null;

            File fNew = new File(szFilePath + szFileName);
            if (!fNew.exists()) {
                LogUtil.e("Tools",szFilePath+
                        szFileName + " is not exist.");
                return szFileString;
            }

            FileInputStream inStream = new FileInputStream(fNew);
            byte data[] = new byte[4096];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int count = inStream.read(data);
            while (count != -1) {
                outputStream.write(data, 0, count);
                count = inStream.read(data);
            }
            inStream.close();
            outputStream.close();

            szFileString = new String(outputStream.toByteArray());
            return szFileString;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    // 从manifest中的meta-data读取HOST_SYSID_KEY
    public static String getSysId(Context context) {
        // 1 is the fallback when the package lookup fails. Bundle.getInt returns 0 for an absent
        // key, so a missing HOST_SYSID_KEY yields "0", not "1".
        int host_sysId = 1;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            host_sysId = appInfo.metaData.getInt("HOST_SYSID_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return host_sysId+"";
    }

    public static String getString(int r){
       // Resolves a string resource through the application-wide context, so MyApplication.context
       // must be set before any call.
       return MyApplication.context.getString(r);
    }


    /**
     * Time of the last click that was let through. It starts at 0, so the first call returns
     * false.
     */
    private static long lastClickTime;
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Rejected clicks do not move lastClickTime, so the window runs from the last accepted
        // click. For example, after a click accepted at 0 ms, a click at 500 ms is rejected and
        // one at 1200 ms is accepted. Because the method is synchronized, the check and the update
        // happen together for all threads.
        if ( time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
