/*
 * Login screen that prefills the account and password from remembered credentials and submits a
 * login through LoginViewModel. It also lets the user pick or delete saved accounts from a
 * drop-down popup, scan a code into the account field, or accept a 15-digit clipboard value.
 * onCreate sizes the logo, finds views, attaches listeners, wires the view models and loads data,
 * in that order, because initData reads the view models. The login result arrives through an
 * observer: on success it opens MoreDeviceLocationActivity, and on failure it shows the message
 * and hides the loading dialog. Click handlers and popup deletions both change
 * mAccountPasswordList and the popup's account list, so the two must stay index-aligned.
 */
package com.bj.jhwlkj.ytzc.activity;

import android.annotation.TargetApi;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.activity.main.moredevicelocation.MoreDeviceLocationActivity;
import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.base.BaseActivity;
import com.bj.jhwlkj.ytzc.base.MyBaseAdapter;
import com.bj.jhwlkj.ytzc.custom.LoadingDialog;
import com.bj.jhwlkj.ytzc.custom.MyToast;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.entity.OrderResult;
import com.bj.jhwlkj.ytzc.entity.User;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.bj.jhwlkj.ytzc.util.ScreenUtil;
import com.bj.jhwlkj.ytzc.viewmodel.DeviceViewModel;
import com.bj.jhwlkj.ytzc.viewmodel.LoginViewModel;
import com.vkel.zxing.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;

import xyz.tangram.arch.ModuleResult;

public class LoginActivity extends BaseActivity {

    // UI references.
    private EditText mAccountView;
    private EditText mPasswordView;
    private TextView tv_tip_for_imei;
    private View mProgressView;
    private View mLoginFormView;
    private Button mSignInButton;
    private RelativeLayout rl_password_visible;
    private CheckBox cb_password_visible;
    private LinearLayout llScan;
    private TextView tv_i_try_to_use;
    private LoadingDialog mLoadingDialog;
    private PopupWindow mPopWindow;
    private ListView mPopLV;
    /**
     * Created on the first showPopup call and reused afterwards.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Remembered users, reversed in place by populateAutoComplete. Popup row positions index
     * straight into this list, so it must keep the same order and length as mAccountList.
     */
    private ArrayList<User> mAccountPasswordList = new ArrayList<>();
    /**
     * Account names built from mAccountPasswordList and handed to PopAdapter, which removes
     * entries from this same list object when a row is deleted.
     */
    private ArrayList<String> mAccountList;
    private ImageView iv_pop;
    private DeviceViewModel mDeviceViewModel;
    private LoginViewModel mLoginViewModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initLogoWidthHeight();
        initView();
        initListener();
        initModel();
        initData();
    }

    /**
     * Sets the logo view's height so the image keeps its aspect ratio at full display width.
     * inJustDecodeBounds reads only the bitmap's size, without decoding its pixels. For example, a
     * 750x400 image on a 1080 px wide display gives 1080 / 750 * 400 = 576, so the height becomes
     * 577.
     */
    private void initLogoWidthHeight() {
        final ImageView iv_logo_qtus = (ImageView) findViewById(R.id.logo_qtus);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.login_bg, options);
        final int logoViewWidth = options.outWidth;
        final int logoViewHeight = options.outHeight;

        // Posted with a 1 ms delay so it runs after onCreate has returned. Any exception is
        // printed and the logo keeps its layout height.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    int displayWidth = wm.getDefaultDisplay().getWidth();
                    float displayHeight = ((float) displayWidth / logoViewWidth) * logoViewHeight;

                    ViewGroup.LayoutParams layoutParams = iv_logo_qtus.getLayoutParams();
                    // Adding 1 keeps the height from falling a pixel short after the float is
                    // truncated to int.
                    layoutParams.height = (int) displayHeight + 1;
                    iv_logo_qtus.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1);
    }

    private void initView() {
        mAccountView = (EditText) findViewById(R.id.et_account);
        mPasswordView = (EditText) findViewById(R.id.password);
        tv_tip_for_imei = (TextView) findViewById(R.id.tv_tip_for_imei);
        mSignInButton = (Button) findViewById(R.id.sign_in_button);
        rl_password_visible = (RelativeLayout) findViewById(R.id.rl_password_visible);
        cb_password_visible = (CheckBox) findViewById(R.id.cb_password_visible);
        llScan = (LinearLayout) findViewById(R.id.ll_scan);
        tv_i_try_to_use = (TextView) findViewById(R.id.tv_i_try_to_use);
        mLoginFormView = findViewById(R.id.login_form);
        mLoadingDialog = new LoadingDialog(this);
        iv_pop = (ImageView) findViewById(R.id.iv_pop);
    }

    /**
     * All listeners except the password checkbox's also call hideTipForIMEI, so the clipboard hint
     * disappears as soon as the user interacts with the form.
     */
    private void initListener() {
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Accepts both a custom IME action id and the standard Done action. Returning true
                // consumes the event; any other action returns false so default handling goes on.
                if (id == R.id.login || id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    hideTipForIMEI();
                    return true;
                }
                return false;
            }
        });

        // Tapping empty space on the root view hides the soft keyboard.
        findViewById(R.id.rootview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                hideTipForIMEI();
            }
        });

        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
                hideTipForIMEI();
            }
        });

        mAccountView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                hideTipForIMEI();
            }
        });

        iv_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // When the input method reports itself active, the keyboard is hidden first
                    // and the popup is toggled 300 ms later, giving the keyboard time to close
                    // before the popup is anchored.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A second tap on the arrow closes an open popup instead of
                                // reopening it.
                                if (mPopWindow != null && mPopWindow.isShowing()) {
                                    mPopWindow.dismiss();
                                } else {
                                    showPopup();
                                }
                            }
                        }, 300);
                    } else {
                        if (mPopWindow != null && mPopWindow.isShowing()) {
                            mPopWindow.dismiss();
                        } else {
                            showPopup();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideTipForIMEI();
            }
        });

        rl_password_visible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row passes taps on to the checkbox, whose change listener performs the
                // switch.
                cb_password_visible.setChecked(!cb_password_visible.isChecked());
                hideTipForIMEI();
            }
        });

        cb_password_visible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable text = mPasswordView.getText();
                    // Changing the input type resets the cursor, so both branches move it back to
                    // the end of the text.
                    Selection.setSelection(text, text.length());
                } else {
                    mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable text = mPasswordView.getText();
                    Selection.setSelection(text, text.length());
                }
            }
        });

        llScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, CaptureActivity.class);
                // Request code 102 is matched in onActivityResult, which places the scanned value
                // in the account field.
                startActivityForResult(intent, 102);
                hideTipForIMEI();
            }
        });

        tv_i_try_to_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips attemptLogin's validation and logs in with fixed literal credentials. The
                // auto-login flag is left as it is, and the result still goes through
                // mLoginObserver.
                showProgress(true);
                mLoginViewModel.login("演示账号", "799589");
                hideTipForIMEI();
            }
        });
    }

    /**
     * Does nothing when the hint is already hidden, so any handler can call it freely.
     */
    private void hideTipForIMEI() {
        if (tv_tip_for_imei != null && tv_tip_for_imei .getVisibility() == View.VISIBLE) {
            tv_tip_for_imei.setVisibility(View.GONE);
        }
    }

    /**
     * Both view models come from ViewModelProviders scoped to this activity. The observers are
     * tied to this activity's lifecycle, so they only receive results while it is at least
     * started.
     */
    private void initModel() {
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        mLoginViewModel.loginResult.observe(this,mLoginObserver);

        mDeviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel.class);
        mDeviceViewModel.getDeviceListResult.observe(this,mGetDeviceListObserver);
    }

    /**
     * Prefill order: the remembered user name (and its password, if one is stored) comes first,
     * otherwise the first entry of the reversed saved list. Must run after initModel, because it
     * reads mLoginViewModel.
     */
    private void initData() {
        populateAutoComplete();
        String remeberUserName = mLoginViewModel.getRemeberUserName();
        String remeberPassword = mLoginViewModel.getRemeberPassword();
        if (!TextUtils.isEmpty(remeberUserName)) {
            mAccountView.setText(remeberUserName);
            mPasswordView.requestFocus();
            if (!TextUtils.isEmpty(remeberPassword)) {
                mPasswordView.setText(remeberPassword);
                // Moves the cursor past the prefilled password so typing appends.
                mPasswordView.setSelection(mPasswordView.getText().toString().length());
            }
        } else if (mAccountPasswordList != null && mAccountPasswordList.size() > 0) {
            String account = mAccountPasswordList.get(0).getAccount();
            String password = mAccountPasswordList.get(0).getPassword();
            mAccountView.setText(account);
            mPasswordView.requestFocus();
            mPasswordView.setText(password);
            mPasswordView.setSelection(mPasswordView.getText().toString().length());
        }

        // With auto login set, the form is skipped and the device location screen opens at once.
        // attemptLogin clears this flag before every manual login.
        if (mLoginViewModel.isAutoLogin()) {
            Intent intent = new Intent(this, MoreDeviceLocationActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Reverses the view model's list in place, so the popup and initData's index 0 see the entries
     * in the reverse of stored order.
     */
    private void populateAutoComplete() {
        mAccountPasswordList = mLoginViewModel.getRemeberAccountList();
        Collections.reverse(mAccountPasswordList);
        mAccountList = new ArrayList<>();

        for (User user : mAccountPasswordList) {
            mAccountList.add(user.getAccount());
        }

        // Only the ListView and its adapter are built here; the PopupWindow itself is created
        // lazily in showPopup.
        initPopupWindow(mAccountList);
    }

    /**
     * datas is the same list object as mAccountList, so deletions made in the adapter change that
     * field directly.
     */
    private void initPopupWindow(final ArrayList<String> datas) {
        mPopLV = new ListView(this);
        mPopLV.setDivider(null);
        mPopLV.setEnabled(true);
        PopAdapter adapter = new PopAdapter(LoginActivity.this, datas);
        mPopLV.setAdapter(adapter);

        mPopLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row index i is applied to mAccountPasswordList, which works only while that list
                // stays index-aligned with the adapter's list.
                mAccountView.setText(mAccountPasswordList.get(i).getAccount());
                mPasswordView.requestFocus();
                mPasswordView.setText(mAccountPasswordList.get(i).getPassword());

                //将光标移到EditText内容的最后一位字符
                mPasswordView.setSelection(mPasswordView.getText().toString().length());

                mPopWindow.dismiss();
            }
        });
    }

    /**
     * 显示listPopupWindow
     */
    private void showPopup() {
        // Nothing is shown when no accounts are remembered.
        if (mAccountList != null && mAccountList.size() > 0) {
            closeKeyboard();
            // The window is built once, with the size computed at that moment. Later calls reuse
            // it, so its height does not follow later deletions.
            if (mPopWindow == null) {
                if (displayMetrics == null) {
                    displayMetrics = new DisplayMetrics();
                }
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Width is the display width minus 50 dp. For example, if 50 dp converts to 150 px
                // on a 1080 px display, the popup is 930 px wide.
                int popWidth = displayMetrics.widthPixels - ScreenUtil.dip2px(this, 50);
                // More than four accounts caps the height at 202 dp so the list scrolls. Four or
                // fewer wrap their rows.
                if (mAccountPasswordList.size() > 4) {
                    int popHeight = ScreenUtil.dip2px(this, 202);
                    mPopWindow = new PopupWindow(
                            mPopLV, popWidth, popHeight, false);
                } else {
                    mPopWindow =
                            new PopupWindow(mPopLV,
                                    popWidth, WindowManager.LayoutParams.WRAP_CONTENT, false);
                }
            }

            // Focusable, so list clicks and the back key are delivered to the popup while it is
            // showing.
            mPopWindow.setOutsideTouchable(false);
            mPopWindow.setFocusable(true);

            mPopWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.rectangle2));
            //显示PopupWindow
            mPopWindow.showAsDropDown(mAccountView, 4, -10);

            if (mPopWindow != null) {
                // Dismisses the popup and consumes the touch when a touch lands outside it; other
                // touches pass through to the list. The interceptor is set again on every show.
                mPopWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            mPopWindow.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Validates both fields before logging in. The account check runs second, so when both are
     * blank, focus goes to the account field after both toasts are requested.
     */
    private void attemptLogin() {
        mAccountView.setError(null);
        mPasswordView.setError(null);

        String account = mAccountView.getText().toString();
        View focusView = null;
        boolean cancel = false;

        if (TextUtils.isEmpty(mPasswordView.getText().toString())) {
            MyToast.makeText(R.string.error_invalid_password);
            focusView = mPasswordView;
            cancel = true;
        }

        if (TextUtils.isEmpty(account)) {
            MyToast.makeText(R.string.error_field_required);
            focusView = mAccountView;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            showProgress(true);
            // Clears the auto-login flag before each manual login; initData checks this flag when
            // the screen starts.
            mLoginViewModel.setIsAutoLogin(false);
            mLoginViewModel.login(mAccountView.getText().toString(), mPasswordView.getText().toString());
        }
    }

    /**
     * Shows or hides the loading dialog for a pending login; both SDK branches do the same thing.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            if (show) {
                mLoadingDialog.show();
            } else {
                mLoadingDialog.dismiss();
            }
        } else {
            if (show) {
                mLoadingDialog.show();
            } else {
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * On success, stores "1" under the key TER_NAME, opens the device location screen and
     * finishes, and finish also dismisses the loading dialog. On failure, shows the server message
     * and hides the dialog so the user can retry. result and result.data are used without null
     * checks, so the view model must post both non-null.
     */
    private Observer<ModuleResult<OrderResult>> mLoginObserver = new Observer<ModuleResult<OrderResult>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<OrderResult> result) {
            OrderResult orderResult = result.data;
            if (orderResult.isIsSuccess()) {
                SPUtils.putString(MyApplication.context, "TER_NAME", "1");

                Intent intent = new Intent(LoginActivity.this, MoreDeviceLocationActivity.class);
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
            } else {
                MyToast.makeText(orderResult.getMsg());
                showProgress(false);
            }
        }
    };

    /**
     * Saves the first device as the selected one, or saves null and shows a toast when the list is
     * empty or null. Either way it then opens the device location screen and finishes this one.
     */
    private Observer<ModuleResult<ArrayList<Device>>> mGetDeviceListObserver = new Observer<ModuleResult<ArrayList<Device>>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<ArrayList<Device>> deviceList) {
            ArrayList<Device> data = deviceList.data;
            if (data != null && data.size() > 0) {
                mDeviceViewModel.saveSelectedDevice(data.get(0));
            } else {
                mDeviceViewModel.saveSelectedDevice(null);

                MyToast.makeText(getS(R.string.account_no_device));
            }
            Intent intent = new Intent(LoginActivity.this, MoreDeviceLocationActivity.class);
            LoginActivity.this.startActivity(intent);
            LoginActivity.this.finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 for request 102 is handled. The scanned value goes into the account
        // field, and the password is cleared and focused so the user can type it.
        switch (resultCode) {
            case 1:
                if (requestCode == 102) {
                    mAccountView.setText(data.getStringExtra("SCAN_CODE_VALUE"));
                    mPasswordView.setText("");
                    // Focusability is set again before requestFocus so focus can land on the
                    // password field.
                    mPasswordView.setFocusable(true);
                    mPasswordView.setFocusableInTouchMode(true);
                    mPasswordView.requestFocus();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume, the clipboard's first item is checked. If it is exactly 15 digits and
        // does not match any saved account (ignoring case), a hint appears, and tapping it fills
        // the value in as the account and clears the password.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            ClipData primaryClip = clipboard.getPrimaryClip();
            ClipData.Item item = primaryClip != null ? primaryClip.getItemAt(0) : null;
            if (primaryClip != null && item != null && item.getText() != null) {
                final String text = item.getText().toString();
                // a 15-digit clipboard value is likely a device IMEI
                if (text.matches("\\d{15}")) {
                    if (mAccountPasswordList != null) {
                        boolean isTheSame = false;
                        // Only sets a flag on a match; the loop still runs through every saved
                        // user.
                        for (User user : mAccountPasswordList) {
                            if (user.getAccount().equalsIgnoreCase(text)) {
                                isTheSame = true;
                            }
                        }
                        if (!isTheSame) {
                            tv_tip_for_imei.setVisibility(View.VISIBLE);
                            tv_tip_for_imei.setText(getString(R.string.maybe_login_imei) + text);
                            tv_tip_for_imei.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mPasswordView.setText("");
                                    mAccountView.setText(text);
                                    mAccountView.setSelection(text.length());
                                    tv_tip_for_imei.setVisibility(View.GONE);
                                }
                            });
                            // With no saved accounts and an empty account field, the value is
                            // filled in automatically after 2 seconds; otherwise the hint hides
                            // itself after 10 seconds. For example, with no saved accounts and a
                            // 15-digit number copied, the account field receives it 2 s after
                            // resume.
                            if (mAccountPasswordList.size() == 0 && mAccountView.getText().toString().length() <= 0) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPasswordView.setText("");
                                        mAccountView.setText(text);
                                        mAccountView.setSelection(text.length());
                                        tv_tip_for_imei.setVisibility(View.GONE);
                                    }
                                }, 2000);
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (tv_tip_for_imei != null && tv_tip_for_imei .getVisibility() == View.VISIBLE) {
                                            tv_tip_for_imei.setVisibility(View.GONE);
                                        }
                                    }
                                }, 1000 * 10);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open account popup first; a further back press leaves the screen.
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing the popup before destruction keeps its window from outliving the activity.
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every finish path dismisses the loading dialog first, which covers both observers that
        // finish on navigation.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        super.finish();
    }

    /**
     * Adapter for the account popup. It inflates a new row on every getView call instead of
     * reusing convertView.
     */
    class PopAdapter extends MyBaseAdapter<String> {
        private ArrayList<String> mDatas = new ArrayList<>();
        private Context mContext;

        public PopAdapter(Context mContext,ArrayList<String> mDatas) {
            this.mContext = mContext;
            this.mDatas = mDatas;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            View view = View.inflate(mContext, R.layout.item_pop, null);
            holder.tv_account = (TextView)view.findViewById(R.id.tv_account);
            holder.tv_delete = (TextView)view.findViewById(R.id.tv_delete);
            holder.v_solid = view.findViewById(R.id.v_solid);
            view.setTag(holder);

            final String account = mDatas.get(position);
            holder.tv_account.setText(account);
            holder.tv_delete.setText("×");
            holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the same index from the adapter list and from mAccountPasswordList
                    // to keep them aligned. It closes the popup when nothing is left, deletes the
                    // stored account through the view model, and then redraws the rows. position
                    // is the value captured when this row was built; notifyDataSetChanged rebuilds
                    // the rows, so later clicks use fresh positions.
                    mDatas.remove(position);
                    mAccountPasswordList.remove(position);
                    if (mAccountPasswordList.size() <= 0) {
                        mPopWindow.dismiss();
                    }
                    mLoginViewModel.deleteRemeberAccount(account);
                    MyToast.makeText(getS(R.string.delete_text) + " " + account + " " + getS(R.string.complete_text));
                    notifyDataSetChanged();
                }
            });
            // The last row hides its v_solid view.
            if (position == mDatas.size() - 1) {
                holder.v_solid.setVisibility(View.GONE);
            }
            return view;
        }

        private class ViewHolder {
            TextView tv_account, tv_delete;
            View v_solid;
        }
    }
}
