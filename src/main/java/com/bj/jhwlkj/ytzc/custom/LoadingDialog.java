/*
 * Puts a spinning loading view straight into the WindowManager instead of a Dialog, sized to wrap
 * its content, centered, translucent and non-focusable. show() inflates the view and starts its
 * rotation only when no view is held. dismiss() removes the view and drops the reference, so the
 * next show() builds a fresh one. A long press on the view dismisses it, and isShow() reports
 * whichever of show and dismiss last succeeded.
 */
package com.bj.jhwlkj.ytzc.custom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.bj.jhwlkj.ytzc.R;

/**
 * Tools: 自定义加载对话框
 */
public class LoadingDialog {
    private Context mContext;
    private View mView;
    private boolean isShow = false;
    private WindowManager mWm;
    private WindowManager.LayoutParams mParams;

    public LoadingDialog(Context context) {
        mContext = context;
        mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so key events such as back keep going to the window underneath.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.gravity = Gravity.CENTER;
    }

    public void show() {
        // Any failure while inflating or adding is swallowed, and isShow keeps its previous value.
        try {
            if (mView == null) {
                mView = View.inflate(mContext, R.layout.loading_dialog, null);
                Animation rotateAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_rotate);
                rotateAnim.setInterpolator(new LinearInterpolator());
                View ivOutSide = mView.findViewById(R.id.iv_loading_outside);
                ivOutSide.startAnimation(rotateAnim);

                // 设置长按可以关闭
                mView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        dismiss();
                        return true;
                    }
                });
            }

            // A view that is still attached is removed first, so a repeated show() does not add
            // the same view to WindowManager twice.
            if (mView.getParent() != null)
                mWm.removeView(mView);

            mWm.addView(mView, mParams);
            isShow = true;
        } catch (Exception e) {
        }

    }

    public void dismiss() {
        if (mView != null) {
            if (mView.getParent() != null)
                mWm.removeViewImmediate(mView);

            mView = null;
            isShow = false;
        }
    }

    public boolean isShow() {
        return isShow;
    }

}
