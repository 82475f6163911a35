/*
 * Lets the user sign in to one more account. The login button validates the trimmed fields, shows
 * a loading dialog and calls LoginViewModel.login; mLoginObserver then sets the static
 * MoreDeviceLocationActivity.isDoRefreshMap flag. On success the observer opens that screen, and
 * on failure it shows the server message. A separate observer stores the first device of a
 * received device list as the selected device and closes the screen. Each onResume also checks the
 * clipboard: a 15-digit number that is neither already typed nor among the remembered accounts is
 * offered in a small popup, and tapping the popup fills the account field.
 */
package com.bj.jhwlkj.ytzc.activity.main.addaccount;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.activity.main.moredevicelocation.MoreDeviceLocationActivity;
import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.custom.LoadingDialog;
import com.bj.jhwlkj.ytzc.custom.MyToast;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.entity.OrderResult;
import com.bj.jhwlkj.ytzc.entity.User;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.bj.jhwlkj.ytzc.util.permission.PermissionActivity;
import com.bj.jhwlkj.ytzc.viewmodel.DeviceViewModel;
import com.bj.jhwlkj.ytzc.viewmodel.LoginViewModel;

import java.util.ArrayList;

import xyz.tangram.arch.ModuleResult;

public class AddAccountActivity extends PermissionActivity {

    private EditText et_account;
    private EditText et_psw;
    private RelativeLayout rl_password_visible;
    private CheckBox cb_password_visible;
    private Button btn_login;

    private LoadingDialog dialog;
    private TextView tv_cancel;
    private LoginViewModel mLoginViewModel;

    /**
     * Receives login results from LoginViewModel.loginResult, which initModel observes.
     */
    private Observer<ModuleResult<OrderResult>> mLoginObserver = new Observer<ModuleResult<OrderResult>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<OrderResult> result) {
            OrderResult data = result.data;
            // A result without data counts as a failed attempt. The refresh flag is cleared and
            // the dialog closed, and the screen stays open for another try.
            if (data == null) {
                MoreDeviceLocationActivity.isDoRefreshMap = false;
                if (dialog != null) dialog.dismiss();
                return;
            }

            // On success the flag asks MoreDeviceLocationActivity to refresh its map. The dialog
            // is not dismissed on this path; the screen finishes instead.
            if (data.isIsSuccess()) {
                MoreDeviceLocationActivity.isDoRefreshMap = true;
                // Stores "1" under the "TER_NAME" preference in the application context.
                SPUtils.putString(MyApplication.context, "TER_NAME", "1");
                Intent intent = new Intent(AddAccountActivity.this, MoreDeviceLocationActivity.class);
                startActivity(intent);
                finish();
            } else {
                MoreDeviceLocationActivity.isDoRefreshMap = false;
                MyToast.makeText(data.getMsg());
                if (dialog != null) dialog.dismiss();
            }
        }
    };
    /**
     * Remembered accounts, loaded the first time onResume needs them and then kept for the life of
     * this activity, so accounts remembered later are not reflected here.
     */
    private ArrayList<User> mAccountPasswordList;
    /**
     * Receives device lists from DeviceViewModel.getDeviceListResult.
     */
    private Observer<ModuleResult<ArrayList<Device>>> mGetDeviceListObserver = new Observer<ModuleResult<ArrayList<Device>>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<ArrayList<Device>> result) {
            ArrayList<Device> data = result.data;
            // With three devices, the first one is saved as selected. A null or empty list saves
            // null and shows the "account has no device" toast.
            if (data != null && data.size() > 0) {
                mDeviceViewModel.saveSelectedDevice(data.get(0));
            } else {
                mDeviceViewModel.saveSelectedDevice(null);
                MyToast.makeText(getS(R.string.account_no_device));
            }

            if (dialog != null) dialog.dismiss();
            // The screen closes whichever branch ran.
            finish();
        }
    };
    private DeviceViewModel mDeviceViewModel;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_add);
        initView();
        initListener();
        initModel();
    }

    private void initView() {
        // The back row is hidden, and the tv_clear_msg text view is reused as a Cancel button in
        // its place.
        findViewById(R.id.rl_return).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.add_account);
        tv_cancel = (TextView) findViewById(R.id.tv_clear_msg);
        tv_cancel.setVisibility(View.VISIBLE);
        tv_cancel.setText(R.string.playback_cancel);

        et_account = (EditText) findViewById(R.id.et_account);
        et_psw = (EditText) findViewById(R.id.et_psw);
        rl_password_visible = (RelativeLayout) findViewById(R.id.rl_password_visible);
        cb_password_visible = (CheckBox) findViewById(R.id.cb_password_visible);
        btn_login = (Button) findViewById(R.id.btn_login);
    }

    private void initListener() {
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving through Cancel clears the flag, so the map screen does not refresh for
                // an account that was never added.
                MoreDeviceLocationActivity.isDoRefreshMap = false;
                finish();
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed, so whitespace-only input counts as empty and triggers
                // the toast below.
                String account = et_account.getText().toString().trim();
                String password = et_psw.getText().toString().trim();

                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    MyToast.makeText(getS(R.string.add_account_account_or_psw_not_null));
                } else {
                    if (dialog == null) {
                        dialog = new LoadingDialog(AddAccountActivity.this);
                    }
                    dialog.show();
                    // The outcome is delivered to mLoginObserver, which closes the dialog on
                    // failure.
                    mLoginViewModel.login(account, password);
                }
            }
        });

        // Tapping anywhere on the row flips the checkbox, and the checkbox listener then switches
        // the input type.
        rl_password_visible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_password_visible.setChecked(!cb_password_visible.isChecked());
            }
        });

        cb_password_visible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    //显示密码
                    et_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // Changing the input type can reset the cursor, so after each switch it is
                    // moved back to the end of the password.
                    Editable editable = et_psw.getText();
                    Selection.setSelection(editable, editable.length());
                } else {
                    //隐藏密码
                    et_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable editable = et_psw.getText();
                    Selection.setSelection(editable, editable.length());
                }
            }
        });
    }

    private void initModel(){
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        mLoginViewModel.loginResult.observe(this, mLoginObserver);

        mDeviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel.class);
        mDeviceViewModel.getDeviceListResult.observe(this, mGetDeviceListObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The check runs on every resume, so a number copied in another app is offered when the
        // user comes back.
        if (clipboardManager.hasPrimaryClip()) {
            ClipData data = clipboardManager.getPrimaryClip();
            // Only the first clip item is examined; a missing clip, item or text skips the offer
            // entirely.
            ClipData.Item item = data == null ? null : data.getItemAt(0);
            if (data == null || item == null || item.getText() == null) {
            } else {
                final String text = item.getText().toString();
                // a 15-digit number in the clipboard is offered as an account to add
                if (text.matches("\\d{15}") && !text.equals(et_account.getText().toString())) {
                    // The remembered-account list is fetched from LoginViewModel the first time it
                    // is needed here.
                    if (mAccountPasswordList == null) mAccountPasswordList = mLoginViewModel.getRemeberAccountList();
                    boolean isSaved = false;
                    // Example: if "123456789012345" is on the clipboard and a remembered account
                    // has that value, isSaved becomes true and no popup appears.
                    for (User user : mAccountPasswordList) {
                        if (user.getAccount().equalsIgnoreCase(text)) isSaved = true;
                    }
                    if (!isSaved) {
                        TextView view = new TextView(this);
                        view.setBackgroundResource(R.drawable.tip_bg);
                        view.setText(getString(R.string.maybe_add_device) + text);
                        view.setMaxLines(1);
                        view.setGravity(Gravity.CENTER);
                        // The popup is created non-focusable, so the account field keeps the
                        // keyboard focus.
                        final PopupWindow mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                        // Outside touch together with a background drawable lets a tap outside the
                        // popup close it.
                        mPopWindow.setOutsideTouchable(true);
                        mPopWindow.setBackgroundDrawable(new ColorDrawable());
                        // The popup is posted to the field with a 400 ms delay, so it is shown
                        // under the field after onResume has returned.
                        et_account.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPopWindow.showAsDropDown(et_account);
                            }
                        }, 400);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Tapping the popup fills the field, puts the cursor after the
                                // number and closes the popup.
                                et_account.setText(text);
                                et_account.setSelection(text.length());
                                mPopWindow.dismiss();
                            }
                        });

                        // Closes the popup after 10 seconds (10 * 1000 ms) if it is still showing,
                        // for example when the user never tapped it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPopWindow != null && mPopWindow.isShowing()) {
                                    mPopWindow.dismiss();
                                }
                            }
                        }, 10 * 1000);
                    }
                }
            }
        }

        // The account field takes focus on every resume, whether or not a popup was offered.
        et_account.requestFocus();
    }
}
