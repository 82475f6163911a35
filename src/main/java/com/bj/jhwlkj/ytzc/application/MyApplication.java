/*
 * Holds process-wide session and device state in static fields and sets up shared services when
 * the process starts: a Volley request queue, Umeng analytics mode, an industry code read from
 * manifest metadata, the image loader and a reset language preference. It also offers a restart
 * that relaunches the launcher activity and kills the process. A name-keyed registry lets other
 * code finish specific activities by name.
 */
package com.bj.jhwlkj.ytzc.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bj.jhwlkj.ytzc.base.BaseActivity;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MyApplication extends Application {

    public static Device device;
    public static String ownerId;
    public static String userId;
    public static String role;
    public static String token;
    public static String classId;
    public static String userName;
    /**
     * When false, onCreate turns off the analytics SDK's uncaught-exception capture; when true it
     * sets the normal scenario type instead.
     */
    public static boolean isRelease = true;// 上线的 这个要设置成true******************
    public static RequestQueue queues;
    public static String passWord;
    public static String imeiNumber;//手机串号
    public static String terName;//车牌名称
    public static String terTypeName;//车牌类型
    public static int terId;

    /**
     * Application context, set in onCreate; null until then.
     */
    public static Context context = null;
    public static ArrayList<TextView> tvList = new ArrayList<>();

    public static BaseActivity currentMainActivity;
    public static String industryCode = "";

    public static boolean isFromLoginActivity = false; // 是否是在loginactivity点击设备列表 或 设置
    public static boolean isDeviceListClick = false; // 首页点击是否到从设备列表
    /**
     * Starts as the student code 1200; the role codes are declared further down.
     */
    public static int accountType = MyApplication.TYPE_STUDENT;
    public static String shouJiXinHao;
    public static String childAgentCach = "";
    public static ArrayList<HashMap<String, String>> allGroupIdAndAgentId;
    /**
     * Maps a caller-chosen name to an activity; putting a second activity under the same name
     * replaces the first, so only the latest one can be finished by that name.
     */
    private static Map<String, Activity> destoryMap = new HashMap<>();


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        // Created once per process; getHttpQueues returns this instance, and it is null if read
        // before onCreate runs.
        queues = Volley.newRequestQueue(context);

        if (!isRelease) {
            MobclickAgent.setCatchUncaughtExceptions(false); // 信息收集统计错误信息
        } else {
            MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        }
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // Bundle.getInt yields 0 when the key is absent, and 0 is mapped to an empty string,
            // so a code of 5 becomes "5" while a missing or zero code becomes "".
            industryCode = "" + appInfo.metaData.getInt("INDUSTRY_CODE");
            industryCode = industryCode.equals("0") ? "" : industryCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(3)
                .memoryCache(new WeakMemoryCache())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .denyCacheImageMultipleSizesInMemory().build();
        ImageLoader.getInstance().init(config);

        //多语言切换
        SPUtils.putString(this,"switch_language","");

        //获取手机型号
        shouJiXinHao = Build.MODEL;

        ImageLoaderConfiguration imageLoaderConfiguration =
                ImageLoaderConfiguration.createDefault(this); //全局初始化此配置
        ImageLoader.getInstance().init(imageLoaderConfiguration); //ImageLoader对象 初始化配置
    }

    public static RequestQueue getHttpQueues() {
        return queues;
    }


    public static final int TYPE_STUDENT = 1200;
    public static final int TYPE_TEACHER_CHARGE = 1201;
    public static final int TYPE_TEACHER = 1202;
    public static final int TYPE_PRINCIPAL = 1203;


    public void restartApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // NEW_TASK is required when starting an activity from a non-activity context; CLEAR_TASK
        // drops the existing back stack so the app starts over from its launcher activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Killing the process afterwards discards every static field above, so the relaunched app
        // begins with fresh state.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    //退出程序
    public void exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        Log.e("Tag", "onTerminate");
    }

    public static void addDestoryActivity(Activity activity, String activityName) {
        destoryMap.put(activityName, activity);
    }

    /**
     * Finishes the activity stored under that name, if any; the entry is not removed, and an
     * unknown name does nothing.
     */
    public static void destoryActivity(String activityName) {
        Set<String> keySet = destoryMap.keySet();
        for (String key : keySet) {
            if (key.equals(activityName)) {
                destoryMap.get(key).finish();
            }
        }
    }
}
