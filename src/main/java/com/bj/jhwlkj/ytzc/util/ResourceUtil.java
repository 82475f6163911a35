/*
 * Provides two view-resource helpers: one looks up a resource id by name at runtime, and the other
 * builds a two-state background from two drawable ids.
 */
package com.bj.jhwlkj.ytzc.util;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

/**
 * 资源工具类
 */
public class ResourceUtil {

    /**
     * 按名称和类型取资源id，找不到时为0
     */
    public static int getResId(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * 给控件设置按下/普通两种状态的背景
     */
    public static void setBackgroundPressedSelector(Context context, View view, int normal, int pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, and the empty set matches
        // everything, so the pressed entry must be added before it.
        drawable.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(context, pressed));
        drawable.addState(new int[]{}, ContextCompat.getDrawable(context, normal));
        view.setBackground(drawable);
    }
}
