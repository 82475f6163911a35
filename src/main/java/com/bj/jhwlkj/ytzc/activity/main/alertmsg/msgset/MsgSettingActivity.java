/*
 * Shows one on/off switch per alarm type for the account and saves each tap right away. onCreate
 * shows the loading dialog, and loadSettings fetches alarm/GetSetting on a worker thread, parses
 * Items into MsgWarn objects and replaces mWarns on the UI thread. A row tap calls changeSetting,
 * which flips IsOpen in place, redraws, sends alarm/PutSetting on a worker thread and on the UI
 * thread restores the earlier value if the reply is not a success. Both requests use the account
 * and password part built by accountQuery.
 */
package com.bj.jhwlkj.ytzc.activity.main.alertmsg.msgset;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.base.BaseActivity;
import com.bj.jhwlkj.ytzc.custom.LoadingDialog;
import com.bj.jhwlkj.ytzc.custom.MyToast;
import com.bj.jhwlkj.ytzc.entity.MsgWarn;
import com.bj.jhwlkj.ytzc.util.HttpUtil;
import com.bj.jhwlkj.ytzc.util.Md5Utils;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 描述：消息设置。每种报警类型一个开关（MsgWarn.IsOpen 1 开 / 0 关），
 * 切换后立即保存，服务器拒绝时提示 Msg 并改回去
 */
public class MsgSettingActivity extends BaseActivity {

    /**
     * Holds the MsgWarn objects on screen; changeSetting changes these same objects, so the list,
     * the adapter and any pending save share state.
     */
    private final ArrayList<MsgWarn> mWarns = new ArrayList<>();
    private final HttpUtil mHttpUtil = new HttpUtil();
    private WarnAdapter mAdapter;
    private TextView tv_empty;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_list_with_title);

        ((TextView) findViewById(R.id.tv_title)).setText(getS(R.string.screens_msg_setting_title));
        findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_empty = findViewById(R.id.tv_screens_list_empty);
        tv_empty.setText(getS(R.string.screens_no_msg_setting));
        ListView listView = findViewById(R.id.lv_screens_list);
        mAdapter = new WarnAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeSetting(mWarns.get(position));
            }
        });

        dialog = new LoadingDialog(this);
        dialog.show();
        loadSettings();
    }

    /**
     * The account is URL-encoded as UTF-8 and the password is sent in its Md5Utils form. A thrown
     * exception lands in the caller's try block and is handled as a failed request.
     */
    private String accountQuery() throws Exception {
        return "account=" + URLEncoder.encode(MyApplication.userName, "UTF-8")
                + "&password=" + Md5Utils.encode(MyApplication.passWord);
    }

    /**
     * alarm/GetSetting → {TotalItems, Items:[MsgWarn]}
     */
    private void loadSettings() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // null tells the UI callback the load failed; an empty Items array is a valid
                // empty result.
                ArrayList<MsgWarn> warns = null;
                try {
                    String result = mHttpUtil.executeVolley("get", "alarm/GetSetting?" + accountQuery(), null);
                    JSONArray items = new JSONObject(result).getJSONArray("Items");
                    warns = new ArrayList<>();
                    Gson gson = new Gson();
                    for (int i = 0; i < items.length(); i++) {
                        warns.add(gson.fromJson(items.getJSONObject(i).toString(), MsgWarn.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ArrayList<MsgWarn> data = warns;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        mWarns.clear();
                        // A failed load shows the disconnectnet toast, and the empty hint appears
                        // because mWarns stays cleared.
                        if (data == null) {
                            MyToast.makeText(getS(R.string.disconnectnet));
                        } else {
                            mWarns.addAll(data);
                        }
                        tv_empty.setVisibility(mWarns.isEmpty() ? View.VISIBLE : View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * alarm/PutSetting → {IsSuccess, Msg}；先改开关，失败时改回去
     */
    private void changeSetting(final MsgWarn warn) {
        // 1 becomes 0 and any other value becomes 1; for example IsOpen 0 gives 1, and an
        // unexpected 2 also gives 1.
        final int isOpen = warn.getIsOpen() == 1 ? 0 : 1;
        // The value is set before the request so the switch moves at once; the rollback below
        // relies on isOpen still holding the value that was sent.
        warn.setIsOpen(isOpen);
        mAdapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg = null;
                boolean success = false;
                try {
                    String url = "alarm/PutSetting?" + accountQuery()
                            + "&warnType=" + URLEncoder.encode(warn.getCode(), "UTF-8") + "&isOpen=" + (isOpen == 1);
                    JSONObject reply = new JSONObject(mHttpUtil.executeVolley("get", url, null));
                    // optBoolean gives false when IsSuccess is missing, so a reply in an
                    // unexpected shape counts as a failure.
                    success = reply.optBoolean("IsSuccess");
                    msg = reply.optString("Msg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean isSuccess = success;
                final String message = msg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success nothing more is done; the value set before the request stays.
                        if (!isSuccess) {
                            // Sets the opposite of the sent value. For example, tapping a switch
                            // at 0 sends 1, and a failure sets it back to 0.
                            warn.setIsOpen(isOpen == 1 ? 0 : 1);
                            mAdapter.notifyDataSetChanged();
                            // optString returns an empty string when Msg is missing, so in that
                            // case, and when the request threw, the default screens_save_fail text
                            // is shown.
                            MyToast.makeText(TextUtils.isEmpty(message) ? getS(R.string.screens_save_fail) : message);
                        }
                    }
                });
            }
        }).start();
    }

    private class WarnAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mWarns.size();
        }

        @Override
        public Object getItem(int position) {
            return mWarns.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(MsgSettingActivity.this, R.layout.item_msg_setting, null);
            }
            MsgWarn warn = mWarns.get(position);
            ((TextView) convertView.findViewById(R.id.tv_msg_setting_text)).setText(warn.getText());
            ((CompoundButton) convertView.findViewById(R.id.sw_msg_setting)).setChecked(warn.getIsOpen() == 1);
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        dialog.dismiss();
        // Outstanding GetSetting and PutSetting requests made through this HttpUtil are cancelled
        // together with the page.
        mHttpUtil.cancelAllRequest();
        super.onDestroy();
    }
}
