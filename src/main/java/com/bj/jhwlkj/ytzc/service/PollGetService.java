/*
 * Polls the new-alarm count every 30 seconds while the static isRun flag is true. A main-looper
 * Handler reposts mPollRunnable, and each tick starts a thread for the blocking HTTP call. That
 * thread posts its result back to the main thread, which broadcasts it. The query window runs from
 * the end time saved by the receiver, not by this class, up to now. Clearing isRun or destroying
 * the service ends the loop at the next tick.
 */
package com.bj.jhwlkj.ytzc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.util.HttpUtil;
import com.bj.jhwlkj.ytzc.util.Md5Utils;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.bj.jhwlkj.ytzc.util.TimeUtil;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 描述：轮询新报警。isRun 为 true 时每 30 秒查询上一个时间窗口结束以来的报警数，
 * 广播给首页（PollGetBroadcastReceiver 保存未读数和窗口，并把结束时间 +1 秒作为下次的开始）
 */
public class PollGetService extends Service {

    /**
     * Static so that other code can stop polling by setting it to false; it is checked on each
     * tick and again before each broadcast.
     */
    public static boolean isRun;

    private static final String ACTION = "com.bj.jhwlkj.ytzc.view.mainytmb.message.PollGetBroadcastReceiver";
    /**
     * Ticks are scheduled 30 000 ms apart whether or not the previous request has finished, so
     * slow requests can run side by side.
     */
    private static final long POLL_INTERVAL = 30 * 1000;

    /**
     * One HttpUtil per service instance, so onDestroy can cancel that instance's outstanding
     * requests.
     */
    private final HttpUtil mHttpUtil = new HttpUtil();
    /**
     * Scheduling and the broadcast step run on the main thread; only the request inside poll runs
     * elsewhere.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // 本实例是否已在轮询（isRun 是静态的，可能是上一个实例留下的）
    private boolean mPolling;

    private final Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked before rescheduling, so clearing isRun ends the loop within one interval and
            // stops the service.
            if (!isRun) {
                mPolling = false;
                stopSelf();
                return;
            }
            // 网络请求是阻塞的，放到子线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    poll();
                }
            }).start();
            // Rescheduled right away, not after poll finishes.
            mHandler.postDelayed(this, POLL_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 已在轮询时再次启动不做处理
        if (!isRun || !mPolling) {
            isRun = true;
            mPolling = true;
            mHandler.removeCallbacks(mPollRunnable);
            mHandler.post(mPollRunnable);
        }
        return START_STICKY;
    }

    /**
     * alarm/GetPaging 只取 TotalItems：startTime..endTime 之间的新报警数
     */
    private void poll() {
        final String userId = MyApplication.userId;
        // With no logged-in user, this tick is skipped and the saved window is left unchanged.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(MyApplication.userName)) {
            return;
        }
        final String endTime = TimeUtil.getStringFromLong(System.currentTimeMillis());
        String savedEndTime = SPUtils.getString(this, userId + "mEndTime", "");
        // On a user's first poll, start equals end, so the window is empty and older alarms are
        // not counted.
        final String startTime = TextUtils.isEmpty(savedEndTime) ? endTime : savedEndTime;
        try {
            // URLEncoder turns the space inside the time text into '+', which is swapped for %20.
            // pageSize=1 because only TotalItems is read.
            String url = "alarm/GetPaging?account=" + URLEncoder.encode(MyApplication.userName, "UTF-8")
                    + "&password=" + Md5Utils.encode(MyApplication.passWord)
                    + "&pageIndex=1&pageSize=1"
                    + "&startTime=" + URLEncoder.encode(startTime, "UTF-8").replace("+", "%20")
                    + "&endTime=" + URLEncoder.encode(endTime, "UTF-8").replace("+", "%20");
            // Blocking call on the worker thread; a non-JSON reply or a missing TotalItems throws
            // into the catch below.
            final int newCount = new JSONObject(mHttpUtil.executeVolley("get", url, null)).getInt("TotalItems");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Drops the result if polling stopped or the user changed during the request,
                    // so a count is not added to another user's total.
                    if (!isRun || !userId.equals(MyApplication.userId)) {
                        return;
                    }
                    // 首页按收到的 AlertCount 覆盖未读数，所以这里带上已有的未读数
                    int count = SPUtils.getInt(PollGetService.this, userId + "newMsgCount", 0) + newCount;
                    Intent intent = new Intent(ACTION);
                    intent.putExtra("AlertCount", count);
                    intent.putExtra("mStartTime", startTime);
                    intent.putExtra("mEndTime", endTime);
                    sendBroadcast(intent);
                }
            });
        } catch (Exception e) {
            // 请求失败：窗口不前移，下次一起查
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the static flag so the next start begins a fresh loop, and results still queued
        // on the handler return early.
        isRun = false;
        mHandler.removeCallbacks(mPollRunnable);
        mHttpUtil.cancelAllRequest();
        super.onDestroy();
    }
}
