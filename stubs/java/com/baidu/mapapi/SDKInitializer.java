/*
 * Stand-in for the Baidu map SDK (SDKInitializer): a plain stand-in, not the vendor's code.
 * There is no native engine and no key check: initialize only keeps the application context,
 * which BitmapDescriptor uses to decode resource icons when a test asks for their bitmap.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The application context given to initialize, or null before it was called. */
    public static Context getContext() {
        return sContext;
    }
}
