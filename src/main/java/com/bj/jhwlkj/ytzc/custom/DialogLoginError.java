/*
 * Shows a non-cancelable authentication-failed notice whose only button logs the user out through
 * UserModuleImpl.exitAccount. The class extends AlertDialog, but what appears on screen is a
 * separate dialog built from its own builder. The constructor fills the layout and wires the
 * button, and show() creates that dialog.
 */
package com.bj.jhwlkj.ytzc.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.module.user.UserModuleImpl;

public class DialogLoginError extends AlertDialog {
    private TextView tv_dialog;
    private TextView tv_text;
    private TextView tv_title;
    private Context context;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    public DialogLoginError(Context context) {
        super(context);
        this.context = context;
        builder = new AlertDialog.Builder(context);
        initView();
        initListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void initView() {
        View view = View.inflate(context, R.layout.activity_dialog, null);
        builder.setView(view);
        tv_dialog = (TextView) view.findViewById(R.id.tv_dialog);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_text = (TextView) view.findViewById(R.id.tv_text);
        tv_title.setText(R.string.safetips);
        tv_text.setText(R.string.authentication_failed);
        tv_dialog.setText(R.string.confirm);

    }

    private void initListener() {
        tv_dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The context is cast to Activity, so it must be an Activity. dialog is set only
                // by show(), so the button relies on show() having run.
                UserModuleImpl.exitAccount((Activity) context);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void show() {
        dialog = builder.show();
        // Outside taps and the back key cannot close it, which leaves the button as the only way
        // out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
