/*
 * Turns a tapped device order into a request through DeviceManagerViewModel, either posting it at
 * once or first showing a dialog to view or edit its value. handleOrder records the order in
 * mOrder and, for query orders, keeps the shown dialog in queryDialog. The two LiveData observers
 * registered in the constructor read that shared state later: one fills the dialog with the
 * refreshed value and one toasts the post result. The static isRunningAsyncTask flag is set after
 * every post and cleared when a post result arrives. Order codes are compared without their "VK"
 * prefix.
 */
package com.bj.jhwlkj.ytzc.biz;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.activity.main.devicemanager.DeviceManagerActivity;
import com.bj.jhwlkj.ytzc.custom.MyToast;
import com.bj.jhwlkj.ytzc.entity.DeviceOrder;
import com.bj.jhwlkj.ytzc.entity.OrderResult;
import com.bj.jhwlkj.ytzc.util.LogUtil;
import com.bj.jhwlkj.ytzc.viewmodel.DeviceManagerViewModel;

import java.util.ArrayList;

import xyz.tangram.arch.ModuleResult;

public class DeviceOrderBiz {

    private Context mContext;
    private final DeviceManagerViewModel mDeviceManagerViewModel;

    /**
     * Observers are registered only when context is a DeviceManagerActivity, which then serves as
     * lifecycle owner. With any other context, activity stays null and view model results are
     * never handled by this instance.
     */
    public DeviceOrderBiz(Context context, DeviceManagerViewModel deviceManagerViewModel) {
        this.mContext = context;
        this.mDeviceManagerViewModel = deviceManagerViewModel;

        if (context instanceof DeviceManagerActivity) {
            activity = (DeviceManagerActivity) context;
            deviceManagerViewModel.postDeviceOrderResult.observe(activity, mPostDeviceOrderObserver);
            deviceManagerViewModel.getDeviceOrderArrayListResult.observe(activity, getDeviceOrderArrayListObserver);
        }
    }

    /**
     * mOrder and queryDialog keep the latest request so the query-list observer can match it by
     * Description and update the dialog message.
     */
    private DeviceOrder mOrder;
    /**
     * Replaced by a new builder on each query order.
     */
    private AlertDialog.Builder builder;
    private AlertDialog queryDialog;

    /**
     * Static, so one flag spans all instances: it is true from each postDeviceOrder call until the
     * post-result observer runs.
     */
    public static boolean isRunningAsyncTask = false;
    private DeviceManagerActivity activity;

    /**
     * Acts only when order.Description equals description, which must not be null. orderType 100
     * posts at once, 101 shows a query dialog and 102 shows a set dialog; any other type does nothing.
     */
    public void handleOrder(final int terId, View view, final DeviceOrder order, String description, int orderType) {
        // Stored before the Description check, so even an order that is ignored becomes the one
        // the observers match against.
        mOrder = order;
        if (order.Description.equals(description)) {
            if (orderType == 100) {
                if (order.Description.equals(description)) {
                    // 开关机 无参数 带view
                    mDeviceManagerViewModel.postDeviceOrder(terId, order, view);
                    isRunningAsyncTask = true;
                }
                LogUtil.e("toast-post-onoff","onoff");
            } else if (orderType == 101) {
                // 查询
                LogUtil.e("toast-post-order","order");
                // The shown dialog is kept in a field so the query-list observer can set its message later.
                builder = new AlertDialog.Builder(mContext);
                // Query orders (Description starting with 查询, or code 1032 with or without "VK")
                // request a fresh list, and the current OrderValue is shown in the meantime.
                if (order.Description.startsWith("查询") || "1032".equals(stripOrderCodePrefix(order.OrderCode))) {
                    // The reply arrives in getDeviceOrderArrayListObserver, which rewrites this
                    // dialog's message once the list comes back.
                    mDeviceManagerViewModel.getDeviceOrderArrayList(terId);

                    if (!TextUtils.isEmpty(order.OrderValue)) {
                        builder.setMessage(normalizeLineBreaks(order.OrderValue));
                    } else {
                        // 空消息也要设，否则对话框没有消息区，查到的值显示不出来
                        builder.setMessage("");
                        if (!TextUtils.isEmpty(order.OptionLabels)) {

                        }
                    }
                }
                String positiveText;
                // The button label depends on length: an OrderValue of "123456" (6 chars) gets the
                // research label, while "1234" gets confirm.
                if (order.OrderValue.length() > 5) {
                    positiveText = mContext.getResources().getString(R.string.research);
                } else {
                    positiveText = mContext.getResources().getString(R.string.confirm);
                }
                builder.setTitle(order.Description);
                // The positive button resends the same order object with a null view. Because
                // mOrder is that same object, a value copied in by the list observer is part of
                // what gets posted.
                queryDialog = builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), null).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDeviceManagerViewModel.postDeviceOrder(terId, order, null);
                        isRunningAsyncTask = true;
                    }
                }).show();
            } else if (orderType == 102) {
                // 设置
                LogUtil.e("toast-post-set","set");
                // Code 1072, with or without VK, gets its own dialog whose value has three
                // comma-separated fields. The first is 0 for saving and anything else for
                // tracking, the second is 0 for continue and anything else for deadline, and the
                // third is the number typed for that choice.
                if (stripOrderCodePrefix(order.OrderCode).equals("1072")) {
                    View tracking = View.inflate(mContext, R.layout.dialog_tracking, null);
                    TextView tv_title = (TextView) tracking.findViewById(R.id.tv_title);
                    tv_title.setText(order.Description);
                    final RadioButton rb_saving = (RadioButton) tracking.findViewById(R.id.rb_saving);
                    final RadioButton rb_tracking = (RadioButton) tracking.findViewById(R.id.rb_tracking);
                    final RadioButton rb_continue = (RadioButton) tracking.findViewById(R.id.rb_continue);
                    final RadioButton rb_deadline = (RadioButton) tracking.findViewById(R.id.rb_deadline);
                    final EditText et_continue = (EditText) tracking.findViewById(R.id.et_continue);
                    final EditText et_deadline = (EditText) tracking.findViewById(R.id.et_deadline);

                    final LinearLayout ll_tracking = (LinearLayout) tracking.findViewById(R.id.ll_tracking);

                    // The literal string "null" means no stored value, which leaves every control
                    // at its layout default. Example: "1,0,30" checks tracking, shows ll_tracking,
                    // checks continue and puts 30 in et_continue; "0" alone checks saving and
                    // hides the tracking section.
                    if (!order.OrderValue.equals("null")) {
                        String[] split = order.OrderValue.split(",");
                        if (split[0].equals("0")) {
                            rb_saving.setChecked(true);
                            ll_tracking.setVisibility(View.GONE);
                        } else {
                            rb_tracking.setChecked(true);
                            ll_tracking.setVisibility(View.VISIBLE);
                        }
                        // Shorter values leave the later controls untouched, so missing fields are
                        // tolerated.
                        if (split.length > 1) {
                            if (split[1].equals("0")) {
                                rb_continue.setChecked(true);
                                rb_deadline.setChecked(false);
                                if (split.length > 2) {
                                    et_continue.setText(split[2]);
                                    et_continue.setSelection(et_continue.getText().toString().length());
                                }
                            } else {
                                rb_deadline.setChecked(true);
                                rb_continue.setChecked(false);
                                if (split.length > 2) {
                                    et_deadline.setText(split[2]);
                                    et_deadline.setSelection(et_deadline.getText().toString().length());
                                }
                            }
                        }
                    }
                    // Hides the tracking options while saving is checked and shows them once it is
                    // unchecked, matching the visibility set from the stored value above.
                    rb_saving.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                ll_tracking.setVisibility(View.GONE);
                            } else {
                                ll_tracking.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // Continue and deadline each clear the other when checked, so at most one of
                    // them stays checked.
                    rb_continue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                rb_deadline.setChecked(false);
                            }
                        }
                    });

                    rb_deadline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                rb_continue.setChecked(false);
                            }
                        }
                    });

                    // Focusing an input box checks its matching option, so starting to type a
                    // number also selects the mode it belongs to.
                    et_continue.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                rb_continue.setChecked(true);
                                rb_deadline.setChecked(false);
                            }
                        }
                    });

                    et_deadline.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                rb_continue.setChecked(false);
                                rb_deadline.setChecked(true);
                            }
                        }
                    });

                    // A local builder, separate from the field, so builder and queryDialog keep
                    // what the last query order set.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setView(tracking);
                    builder.setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rebuilds the three fields: 0 for saving or 1 otherwise, then 0 for
                            // continue or 1 otherwise, then the typed number. Example: tracking
                            // with deadline and 12 typed gives "1,1,12". In saving mode the third
                            // field is read from et_continue.
                            String newValue = "";
                            if (rb_saving.isChecked()) {
                                if (rb_continue.isChecked()) {
                                    newValue = "0,0," + et_continue.getText().toString();
                                } else {
                                    newValue = "0,1," + et_continue.getText().toString();
                                }
                            } else {
                                if (rb_continue.isChecked()) {
                                    newValue = "1,0," + et_continue.getText().toString();
                                } else {
                                    newValue = "1,1," + et_deadline.getText().toString();
                                }
                            }
                            // NewValue carries the edited value, and OrderValue is left as it was.
                            order.NewValue = newValue;

                            // rb_saving is passed as the view argument of postDeviceOrder.
                            mDeviceManagerViewModel.postDeviceOrder(terId, order, rb_saving);
                            isRunningAsyncTask = true;
                        }
                    }).setNegativeButton(mContext.getResources().getString(R.string.cancel), null).show();
                } else {
                    // Any other set order uses a single text box, prefilled with the current
                    // value, with HelpText shown under the title.
                    final View dialogView = View.inflate(mContext, R.layout.alert_dialog, null);
                    TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
                    final TextView tv_help = (TextView) dialogView.findViewById(R.id.tv_help);
                    final EditText et_msg = (EditText) dialogView.findViewById(R.id.et_msg);
                    tv_title.setText(order.Description);
                    tv_help.setText(order.HelpText);

                    // "null" as text means no value, so the box starts empty instead of showing
                    // that word.
                    if (order.OrderValue.equals("null")) {
                        et_msg.setText("");
                    } else {
                        et_msg.setText(order.OrderValue);
                    }
                    // Places the cursor after the prefilled text.
                    et_msg.setSelection(et_msg.getText().toString().length());
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setView(dialogView);
                    builder.setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The typed text is sent as NewValue, even when it is empty.
                            order.NewValue = et_msg.getText().toString();
                            mDeviceManagerViewModel.postDeviceOrder(terId, order, et_msg);
                            isRunningAsyncTask = true;
                        }
                    }).setNegativeButton(mContext.getResources().getString(R.string.cancel), null).show();
                }
            }
        }
    }

    /**
     * Finds mOrder in the fetched list by Description, copies that entry's OrderValue into it and
     * sets the value as the shown dialog's message. A null result throws inside the try and is only
     * printed.
     */
    private Observer<ModuleResult<ArrayList<DeviceOrder>>> getDeviceOrderArrayListObserver = new Observer<ModuleResult<ArrayList<DeviceOrder>>>() {

        @Override
        public void onChanged(@Nullable ModuleResult<ArrayList<DeviceOrder>> result) {
            try {
                // Every entry whose Description matches mOrder updates it, so if there are
                // duplicates the last match wins.
                ArrayList<DeviceOrder> data = result.data;
                if (data != null && data.size() > 0) {
                    for (DeviceOrder deviceOrder : data) {
                        // 根据order.Description 查询
                        if (mOrder != null && mOrder.Description.equals(deviceOrder.Description)) {
                            mOrder.OrderValue = deviceOrder.OrderValue;
                            // An empty refreshed value still overwrites mOrder.OrderValue but
                            // leaves the dialog message unchanged.
                            if (!TextUtils.isEmpty(mOrder.OrderValue)) {
                                {
                                    // queryDialog is null until a query dialog has been shown, and
                                    // in that case only mOrder is updated.
                                    if (queryDialog != null)
                                        queryDialog.setMessage(normalizeLineBreaks(mOrder.OrderValue));
                                }
                            }
                            LogUtil.e("toast-get",mOrder.Description);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Observer<ModuleResult<OrderResult>> mPostDeviceOrderObserver = new Observer<ModuleResult<OrderResult>>() {

        @Override
        public void onChanged(@Nullable ModuleResult<OrderResult> result) {
            // Cleared before anything else, so the flag resets even if the handling below throws.
            isRunningAsyncTask = false;
            try {
                OrderResult data = result.data;
                // A missing result or an empty Msg is shown as the network-disconnected string.
                if (data != null && !TextUtils.isEmpty(data.Msg)) {
                    MyToast.makeText(data.Msg);
                } else {
                    MyToast.makeText(mContext.getResources().getString(R.string.disconnectnet));
                }
                LogUtil.e("toast-post",mOrder.Description);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Removes every "VK" occurrence, so "VK1032" gives "1032" and "1032" stays as it is. A null
     * code throws NullPointerException.
     */
    public static String stripOrderCodePrefix(String orderCode) {
        return orderCode.replace("VK", "");
    }

    /**
     * Reverses stripOrderCodePrefix for a code without the prefix: "1072" gives "VK1072".
     */
    public static String addOrderCodePrefix(String orderCode) {
        return "VK" + orderCode;
    }

    /**
     * 字符串规整：对换行等字符做处理
     */
    public String normalizeLineBreaks(String str) {
        // Each lone "\r" becomes "\r\n", so "a\rb" shows as two lines; an existing "\r\n" stays.
        if (str.contains("\r")) {
            str = str.replaceAll("\r(?!\n)", "\r\n");
        }
        return str;
    }
}
