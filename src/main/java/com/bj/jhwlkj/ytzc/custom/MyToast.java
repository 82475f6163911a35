/*
 * Shows toasts with a custom text layout, using the application context so callers need no
 * Activity. One inflated TextView is shared by every method, and toast and toastLong are each
 * created once and reused. Because of that, a new call rewrites the text in the shared view. Every
 * method prints and swallows any exception.
 */
package com.bj.jhwlkj.ytzc.custom;

import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.application.MyApplication;

public class MyToast {

    /**
     * toast is always short, while toastLong has its duration set on each call.
     */
    private static Toast toast;
    private static Toast toastLong;
    /**
     * Shared by both toasts, so text set for one also changes what the other displays.
     */
    private static TextView view;

    public static void makeText(String text) {
        try {
            if (view == null) {
                view = (TextView) View.inflate(MyApplication.context, R.layout.custom_toast, null);
            }

            view.setText(text);
            if (toast == null) {
                toast = Toast.makeText(MyApplication.context, "", Toast.LENGTH_SHORT);
            }
            toast.setView(view);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * toastLong is created only once; each call sets its duration from isLongShow. Centered
     * gravity stays in place once any call passes isCenter true.
     */
    public static void makeTextShowLong(boolean isCenter,boolean isLongShow, String text) {
        try {
            if (view == null) {
                view = (TextView) View.inflate(MyApplication.context, R.layout.custom_toast, null);
            }

            view.setText(text);
            if (toastLong == null) {
                if (isLongShow) {
                    toastLong = Toast.makeText(MyApplication.context, "", Toast.LENGTH_LONG);
                }else{
                    toastLong = Toast.makeText(MyApplication.context, "", Toast.LENGTH_SHORT);
                }

            }
            toastLong.setDuration(isLongShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toastLong.setView(view);
            if(isCenter)
            toastLong.setGravity(Gravity.CENTER, 0, 0);// 显示位置居中
            toastLong.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The strings for all ids are joined with no separator, so ids for "A" and "B" show "AB".
     * Passing no ids shows an empty toast.
     */
    public static void makeText(@StringRes int... ids) {
        try {
            if (view == null) {
                view = (TextView) View.inflate(MyApplication.context, R.layout.custom_toast, null);
            }

            String text = "";
            for (int i = 0; i < ids.length; i++) {
                text += MyApplication.context.getResources().getString(ids[i]);
            }
            view.setText(text);
            if (toast == null) {
                toast = Toast.makeText(MyApplication.context, "", Toast.LENGTH_SHORT);
            }
            toast.setView(view);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
