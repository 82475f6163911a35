/*
 * A sticky service that does no work itself and cannot be bound. Each time it starts, it launches
 * PollGetService if the isRunService preference is true.
 */
package com.bj.jhwlkj.ytzc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bj.jhwlkj.ytzc.util.SPUtils;

/**
 * 描述：守护服务。SP isRunService 为 true 时（退出账号时置为 false 并停止本服务），
 * 每次启动（包括被系统重启）都确保 PollGetService 在轮询
 */
public class DaemonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // PollGetService 已在轮询时再次启动不做处理
        if (SPUtils.getBoolean(this, "isRunService", false)) {
            startService(new Intent(this, PollGetService.class));
        }
        // START_STICKY has the system recreate the service after it is killed, possibly with a
        // null intent, which this method never reads.
        return START_STICKY;
    }
}
