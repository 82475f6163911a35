// Stand-in for the Getui push SDK's PushManager, not the vendor's code. No network: messages come only from deliver().
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * In-process push: initialize() gives the registered GTIntentService a generated client id,
 * deliver() hands it a payload while push is on. The alias is kept in memory only.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends GTIntentService> serviceClass;
    private String clientId;
    private String alias;
    private boolean pushOn;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> cls) {
        serviceClass = cls;
    }

    public void initialize(Context context) {
        Intent intent;
        synchronized (this) {
            if (clientId == null) {
                clientId = UUID.randomUUID().toString().replace("-", "");
            }
            pushOn = true;
            intent = new Intent().putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId);
        }
        send(context, intent);
    }

    public synchronized boolean bindAlias(Context context, String alias) {
        this.alias = alias;
        return true;
    }

    public synchronized boolean unBindAlias(Context context, String alias, boolean isSeft) {
        if (alias != null && alias.equals(this.alias)) {
            this.alias = null;
        }
        return true;
    }

    public void stopService(Context context) {
        Class<? extends GTIntentService> cls;
        synchronized (this) {
            pushOn = false;
            cls = serviceClass;
        }
        if (cls != null) {
            context.stopService(new Intent(context, cls));
        }
    }

    /** Test hook: push a message with this payload to the registered service (dropped while push is off). */
    public void deliver(Context context, byte[] payload) {
        synchronized (this) {
            if (!pushOn) {
                return;
            }
        }
        send(context, new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
    }

    private void send(Context context, final Intent intent) {
        Class<? extends GTIntentService> cls;
        synchronized (this) {
            cls = serviceClass;
        }
        if (cls == null) {
            return;
        }
        final GTIntentService service = GTIntentService.running;
        if (service != null && cls.isInstance(service)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    service.handle(intent);
                }
            });
        } else {
            context.startService(intent.setClass(context, cls));
        }
    }
}
