/*
 * Stand-in for the Baidu map SDK (SDKInitializer): a plain stand-in, not the vendor's code.
 * There is no native engine and no key check: initialize does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
