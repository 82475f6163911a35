/*
 * Stand-in for the Baidu map SDK (panorama part, BMapManager): a plain stand-in, not the vendor's code.
 * The stand-in panorama needs no engine start; the manager only keeps the application context.
 */
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {

    private final Context mContext;

    public BMapManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }
}
