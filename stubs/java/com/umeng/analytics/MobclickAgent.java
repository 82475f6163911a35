// Stand-in for the Umeng analytics SDK's MobclickAgent, not the vendor's code. Sends nothing anywhere.
package com.umeng.analytics;

import android.content.Context;

/**
 * Keeps the analytics settings the app makes; nothing is collected or sent.
 */
public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    private static boolean catchUncaughtExceptions = true;
    private static EScenarioType scenarioType = EScenarioType.E_UM_NORMAL;

    public static void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }
}
