// Stand-in for the Umeng analytics SDK's MobclickAgent, not the vendor's code. Sends nothing anywhere.
package com.umeng.analytics;

import android.content.Context;

/**
 * Takes the analytics settings the app makes; nothing is kept, collected or sent.
 */
public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }
}
