/*
 * Receives push SDK callbacks. When the SDK reports a client id, it binds the current
 * MyApplication.userId as the alias. unBindGeTui undoes this for the same static id, so it has to
 * run before userId is cleared. Each message with a payload triggers a broadcast that carries no
 * extras; the other callbacks only log.
 */
package com.bj.jhwlkj.ytzc.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.util.LogUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 描述：个推推送。拿到 clientid 后把它绑定到当前用户（别名 = userId），
 * 收到推送的报警时广播给首页的 GeTuiMsgReceiver（未读数 +1）
 */
public class GeTuiReceiveIntentService extends GTIntentService {

    /**
     * Action string matched by the home screen's receiver; the broadcast carries none of the
     * payload.
     */
    private static final String ACTION = "com.bj.jhwlkj.ytzc.view.mainytmb.message.GeTuiMsgReceiver";
    private static final String TAG = "GeTuiReceiveIntentService";

    /**
     * 退出或切换账号时解除当前用户的绑定
     */
    public static void unBindGeTui() {
        if (!TextUtils.isEmpty(MyApplication.userId)) {
            PushManager.getInstance().unBindAlias(MyApplication.context, MyApplication.userId, true);
        }
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtil.e(TAG, "pid = " + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtil.e(TAG, "clientid = " + clientid);
        // Binding happens only in this callback, so if no user is logged in when the client id
        // arrives, no alias is bound.
        if (!TextUtils.isEmpty(MyApplication.userId)) {
            PushManager.getInstance().bindAlias(context, MyApplication.userId);
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        // Messages without a payload are ignored. The payload itself is only logged and never
        // forwarded.
        if (payload != null) {
            // Decoded with the platform default charset, for logging only.
            LogUtil.e(TAG, "payload = " + new String(payload));
            context.sendBroadcast(new Intent(ACTION));
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtil.e(TAG, "online = " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogUtil.e(TAG, "command action = " + cmdMessage.getAction());
    }
}
