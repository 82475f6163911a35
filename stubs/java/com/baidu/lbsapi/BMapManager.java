/*
 * Stand-in for the Baidu map SDK (panorama part, BMapManager): a plain stand-in, not the vendor's code.
 * The stand-in panorama needs no engine start; the manager does nothing.
 */
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {

    public BMapManager(Context context) {
    }
}
