/*
 * Shows short-duration Snackbars anchored to a given view, with or without an action button.
 * Overloads that take resource ids resolve the message through Tools.getString, while the action
 * id is passed to Snackbar itself.
 */
package com.bj.jhwlkj.ytzc.custom;

import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.bj.jhwlkj.ytzc.util.Tools;

/**
 * Tools: Snackbar 封装
 */

public class MySnackbar {

    /**
     * Each call creates and shows a new Snackbar.
     */
    public static void make(View view, String msg) {
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    public static void make(View view, @StringRes int stringId) {
        String msg = Tools.getString(stringId);
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    /**
     * The listener runs when the action text is tapped, and Snackbar then dismisses itself.
     */
    public static void make(View view, String msg, String actionString, View.OnClickListener listener) {
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT);
        snackbar.setAction(actionString, listener);
        snackbar.show();
    }

    public static void make(View view, @StringRes int msgId, @StringRes int actionStrId, View.OnClickListener listener) {
        String msg = Tools.getString(msgId);
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT);
        snackbar.setAction(actionStrId, listener);
        snackbar.show();
    }

}
