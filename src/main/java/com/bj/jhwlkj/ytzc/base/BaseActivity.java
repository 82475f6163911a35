/*
 * Base activity that makes the title bar's back area call finish(), wraps getString, and can hide
 * the soft keyboard. After setupInputLayout, every touch-down goes through dispatchTouchEvent. It
 * checks the touch against the focused EditText's screen bounds and calls closeKeyboard when the
 * touch lands outside them.
 */
package com.bj.jhwlkj.ytzc.base;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bj.jhwlkj.ytzc.R;

/**
 * 所有界面的基类
 */
public class BaseActivity extends AppCompatActivity {

    // setupInputLayout 之后，点击输入框以外的地方收起软键盘
    private boolean mHideKeyboardOnTouchOutside = false;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // 标题栏的返回键默认关闭界面，子类可以重新设置点击事件
        View rl_return = findViewById(R.id.rl_return);
        if (rl_return != null) {
            rl_return.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public String getS(@StringRes int resId) {
        return getString(resId);
    }

    /**
     * 收起软键盘
     */
    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies a window token for
            // hideSoftInputFromWindow.
            view = getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 输入界面的设置：点击输入框以外的区域时收起软键盘
     */
    public void setupInputLayout() {
        mHideKeyboardOnTouchOutside = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mHideKeyboardOnTouchOutside && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focus = getCurrentFocus();
            if (focus instanceof EditText) {
                int[] location = new int[2];
                focus.getLocationOnScreen(location);
                // Example: an EditText at screen (100, 400) sized 500x120 spans 100..600 by
                // 400..520, so a tap at (300, 700) is outside and closes the keyboard.
                Rect rect = new Rect(location[0], location[1],
                        location[0] + focus.getWidth(), location[1] + focus.getHeight());
                if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    closeKeyboard();
                }
            }
        }
        // The event is always passed on, so the touched view still receives it.
        return super.dispatchTouchEvent(ev);
    }
}
