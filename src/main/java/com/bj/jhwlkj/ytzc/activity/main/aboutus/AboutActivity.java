/*
 * Shows the About screen: the installed version, a red dot when a stored server version is newer,
 * an update-check row, and a help row that appears only when the locale language contains "zh".
 * Tapping the update row disables the row, shows a shared loading dialog and asks
 * UpdateAppViewModel for update data. The observer registered in initModel receives that result
 * and either hands it to UpdateAppModuleImpl or rebuilds the view and shows a "no update" toast.
 * It then dismisses the dialog and re-enables the row, so the click handler and the observer share
 * dialog and updateLay. initView must run before the first result arrives, because the observer
 * touches updateLay.
 */
package com.bj.jhwlkj.ytzc.activity.main.aboutus;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.custom.LoadingDialog;
import com.bj.jhwlkj.ytzc.custom.MyToast;
import com.bj.jhwlkj.ytzc.entity.AppUpdateEntity;
import com.bj.jhwlkj.ytzc.module.updateapp.UpdateAppModuleImpl;
import com.bj.jhwlkj.ytzc.util.HttpUtil;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.bj.jhwlkj.ytzc.util.Tools;
import com.bj.jhwlkj.ytzc.util.WebViewUtil;
import com.bj.jhwlkj.ytzc.util.permission.PermissionActivity;
import com.bj.jhwlkj.ytzc.viewmodel.UpdateAppViewModel;

import java.io.File;
import java.io.FileOutputStream;

import xyz.tangram.arch.ModuleResult;

public class AboutActivity extends PermissionActivity {

    private static final int MSG_TOAST = 1;
    private static final int MSG_ACTION_CCALLBACK = 2;
    private static final int MSG_CANCEL_NOTIFY = 3;
    /**
     * File name that initImagePath appends to the chosen storage directory; the leading slash
     * joins it directly to the directory path.
     */
    private static final String FILE_NAME = "/share_pic_yt3.jpg";
    // 分享图标路径
    public static String TEST_IMAGE;
    private View versionLay;
    private View updateLay;
    private View shareLay;
    private View userFeedback;
    private View white_help;
    private TextView versionBtn;
    private LoadingDialog dialog;
    private ImageView shareApp;
    private TextView version_now;
    private UpdateAppViewModel updateAppViewModel;
    private TextView tv_circle_red;
    /**
     * Its pending work is cancelled in onDestroy.
     */
    private WebViewUtil mWebViewUtil = new WebViewUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initView();

        initModel();
    }

    /**
     * Handles each update-check result delivered through getUpdateAppResult, which initModel
     * observes.
     */
    private Observer<ModuleResult<AppUpdateEntity>> moduleResultObserver = new Observer<ModuleResult<AppUpdateEntity>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<AppUpdateEntity> result) {
            AppUpdateEntity data = result.data;
            try {
                // A result with a missing or empty download URL is treated the same as "no
                // update".
                if (data != null && !TextUtils.isEmpty(data.getDownloadUrl())) {
                    // If handleResult returns false, the offered package is not newer. initView
                    // then runs again, which re-binds the views and listeners and recomputes the
                    // red dot from the stored server version.
                    boolean isNewApk = UpdateAppModuleImpl.handleResult(AboutActivity.this, data);
                    if (!isNewApk) {
                        initView();
                        MyToast.makeText(getResources().getString(R.string.no_update));
                    }
                } else {
                    initView();
                    MyToast.makeText(getResources().getString(R.string.no_update));
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            if (dialog != null) {
                dialog.dismiss();
            }
            // Re-enables the row that the update click handler disabled, so only one check is
            // pending at a time.
            updateLay.setClickable(true);
        }
    };

    private void initModel() {
        updateAppViewModel = ViewModelProviders.of(this).get(UpdateAppViewModel.class);
        updateAppViewModel.getUpdateAppResult.observe(this, moduleResultObserver);
    }

    public LoadingDialog loadingDialog;
    public HttpUtil mHttpUtil;


    public void initView() {
        // Reads the language from the application context's configuration. A code such as "zh"
        // shows the help row, and any other code hides it.
        String language = MyApplication.context.getResources().getConfiguration().locale.getLanguage();
        RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.about_head);
        RelativeLayout ret = (RelativeLayout) headLayout.findViewById(R.id.rl_return);
        TextView tv_title = (TextView) headLayout.findViewById(R.id.tv_title);
        versionLay = findViewById(R.id.about_layout3);

        updateLay = findViewById(R.id.about_layout2);
        shareLay = findViewById(R.id.about_layout4);
        userFeedback = findViewById(R.id.about_layout5);
        white_help = (RelativeLayout) findViewById(R.id.about_layout6);
        if (language.contains("zh")) {
            white_help.setVisibility(View.VISIBLE);
        } else {
            white_help.setVisibility(View.GONE);
        }


        versionBtn = (TextView) findViewById(R.id.version_diff);
        shareApp = (ImageView) findViewById(R.id.share_app);
        tv_title.setText(R.string.left_sidebar_about_us);
        tv_circle_red = (TextView) findViewById(R.id.tv_circle_red);

        // Server version as an integer stored under "web_update_version"; it defaults to 0, so the
        // red dot stays hidden until a value is saved. Example: versionName "V1.2.3" gives 123,
        // and a stored 124 makes the dot visible.
        int webUpdateVersion = SPUtils.getInt(AboutActivity.this, "web_update_version", 0);
        try {
            // Strips ASCII and full-width dots and "V", e.g. "V1.2.3" becomes 123. Any other
            // non-digit character makes Integer.valueOf throw NumberFormatException, which the
            // NameNotFoundException handler does not catch.
            int currVersion = Integer.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionName.trim().replaceAll("[.。]", "").replace("V", ""));
            if (currVersion < webUpdateVersion) {
                tv_circle_red.setVisibility(View.VISIBLE);
            } else {
                tv_circle_red.setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        ret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Shows the version text returned by Tools.getCurrentVersion. That value is separate from
        // the integer used for the red dot.
        version_now = (TextView) findViewById(R.id.version_now);
        try {
            version_now.setText(Tools.getCurrentVersion(this));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        /*更新日志部分已屏蔽*/
        versionLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        updateLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the row here stops repeated taps from starting more checks before the
                // observer re-enables it.
                updateLay.setClickable(false);
                // The loading dialog is created once and reused for later checks; onDestroy
                // dismisses it.
                if (dialog == null) {
                    dialog = new LoadingDialog(AboutActivity.this);
                }
                dialog.show();
                // The result does not come back here; it arrives asynchronously in
                // moduleResultObserver.
                updateAppViewModel.getUpdateApp(AboutActivity.this);
            }
        });

        shareLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        userFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        white_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ContentActivity receives the page address and header title through the "url" and
                // "title" extras.
                Intent intent = new Intent(AboutActivity.this, ContentActivity.class);
                intent.putExtra("url", "http://www3.docs.example:82/StaticPage/index.html");
                intent.putExtra("title", "白名单设置帮助");
                startActivity(intent);
            }
        });
    }

    /**
     * Writes the launcher icon as a full-quality JPEG named FILE_NAME. It uses external storage
     * when that is mounted and its directory exists, and the app's files directory otherwise. The
     * resulting path goes into the static TEST_IMAGE.
     */
    private void initImagePath() {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                    Environment.getExternalStorageDirectory().exists()) {
                TEST_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + FILE_NAME;
            } else {
                TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath() + FILE_NAME;
            }

            File file = new File(TEST_IMAGE);
            // A file that already exists is kept as it is, so the icon is encoded only the first
            // time.
            if (!file.exists()) {
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                FileOutputStream fos = new FileOutputStream(file);
                pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // Any failure leaves TEST_IMAGE null, which tells readers of that field that no image
            // is available.
            TEST_IMAGE = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels WebViewUtil work and closes the loading dialog, so neither outlives the screen.
        mWebViewUtil.cancelAll();
        if (dialog != null) dialog.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
