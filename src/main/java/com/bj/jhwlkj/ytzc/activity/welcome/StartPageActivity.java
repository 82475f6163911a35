/*
 * Splash screen that waits mDefaultStopTime milliseconds and then opens the next screen. That is
 * 500 ms unless the intent's SET_TIME extra overrides it. It opens GuideActivity while the
 * IS_RUN_YIN_DAO_PAGE preference is still true, otherwise MoreDeviceLocationActivity when
 * LoginViewModel reports auto-login, and otherwise LoginActivity. It then finishes itself, and
 * onDestroy cancels a routing that has not run yet.
 */
package com.bj.jhwlkj.ytzc.activity.welcome;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.activity.LoginActivity;
import com.bj.jhwlkj.ytzc.activity.main.moredevicelocation.MoreDeviceLocationActivity;
import com.bj.jhwlkj.ytzc.base.BaseActivity;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.bj.jhwlkj.ytzc.viewmodel.LoginViewModel;

public class StartPageActivity extends BaseActivity {
    // 启动之前页面停留时间
    private int mDefaultStopTime = 500;
    public static final String SET_TIME = "set_Time";
    private Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the task already has screens below this one, finishing here returns the user to
        // them instead of restarting the launch flow.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_start_page);
        final LoginViewModel mLoginViewModel  = ViewModelProviders.of(this).get(LoginViewModel.class);
        // Read once, before the delay; the default true means a first run shows the guide.
        final boolean isRunYinDao = SPUtils.getBoolean(StartPageActivity.this,"IS_RUN_YIN_DAO_PAGE",true);
        Intent intent = getIntent();
        if (null != intent){
            // A missing SET_TIME extra keeps the 500 ms default.
            mDefaultStopTime = intent.getIntExtra(SET_TIME, mDefaultStopTime);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent starIntent = null;
                if (isRunYinDao) {
                    starIntent = new Intent(StartPageActivity.this,GuideActivity.class);
                    // GuideActivity.startLogin opens LoginActivity only when this extra is true.
                    starIntent.putExtra("IS_RUN_YIN_DAO_PAGE",true);
                }else {
                    if (mLoginViewModel.isAutoLogin()){
                        starIntent = new Intent(StartPageActivity.this,MoreDeviceLocationActivity.class);
                    }else {
                        starIntent = new Intent(StartPageActivity.this, LoginActivity.class);
                    }
                }
                startActivity(starIntent);
                // Finishing keeps Back on the next screen from returning to the splash.
                finish();
            }
        }, mDefaultStopTime);
    }

    @Override
    protected void onDestroy() {
        // A splash closed before the wait ends opens nothing.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
