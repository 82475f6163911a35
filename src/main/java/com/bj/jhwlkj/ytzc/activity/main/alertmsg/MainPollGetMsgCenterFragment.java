/*
 * Lists the account's alarms and also offers a static entry point that starts the alarm push
 * services. initAlertMsgPushService marks the service as running in SP, starts the polling and
 * daemon services and brings up the push SDK. When the view is created, the fragment clears the
 * per-user unread counter and shows a loading dialog. loadAlarms then fetches one page on a worker
 * thread, parses it with Gson, sorts it newest first and hands it to the UI thread, where mAlarms
 * is replaced and AlarmAdapter redraws. mAlarms is only read and written on the UI thread.
 */
package com.bj.jhwlkj.ytzc.activity.main.alertmsg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.custom.LoadingDialog;
import com.bj.jhwlkj.ytzc.custom.MyToast;
import com.bj.jhwlkj.ytzc.entity.PushMsgPollEntity;
import com.bj.jhwlkj.ytzc.service.DaemonService;
import com.bj.jhwlkj.ytzc.service.GeTuiReceiveIntentService;
import com.bj.jhwlkj.ytzc.service.PollGetService;
import com.bj.jhwlkj.ytzc.util.HttpUtil;
import com.bj.jhwlkj.ytzc.util.Md5Utils;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 描述：消息中心（由 FragmentContentActivity 承载，它的标题栏被隐藏，这里用自己的标题栏）。
 * 列出账号下的报警，最新的在前；打开即把未读数清零
 */
public class MainPollGetMsgCenterFragment extends Fragment {

    /**
     * Only page 1 is requested, so at most 100 alarms are listed and any older ones are not shown.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * Backing list for AlarmAdapter; the UI-thread callback clears and refills it after each load,
     * and the worker thread never touches it.
     */
    private final ArrayList<PushMsgPollEntity> mAlarms = new ArrayList<>();
    /**
     * Each fragment has its own HttpUtil, so onDestroyView can cancel this fragment's requests.
     */
    private final HttpUtil mHttpUtil = new HttpUtil();
    private AlarmAdapter mAdapter;
    private TextView tv_empty;
    private LoadingDialog dialog;

    /**
     * 启动报警轮询服务（DaemonService 守护）和个推；重复调用没有副作用
     */
    public static void initAlertMsgPushService(Context context) {
        // The application context keeps the services and the push SDK tied to the app rather than
        // to the activity that called this.
        Context app = context.getApplicationContext();
        // Records in SP that the alarm service should be running, before the services are started.
        SPUtils.putBoolean(app, "isRunService", true);
        app.startService(new Intent(app, PollGetService.class));
        app.startService(new Intent(app, DaemonService.class));
        // 先注册接收服务，initialize 才能把 clientid 交给它（它再绑定当前用户）
        PushManager.getInstance().registerPushIntentService(app, GeTuiReceiveIntentService.class);
        PushManager.getInstance().initialize(app);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_list_with_title, container, false);
        // If the host gives no title, or an empty one, the title falls back to msg_center_text.
        String title = getActivity().getIntent().getStringExtra("title");
        ((TextView) view.findViewById(R.id.tv_title)).setText(TextUtils.isEmpty(title) ? getString(R.string.msg_center_text) : title);
        view.findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        tv_empty = view.findViewById(R.id.tv_screens_list_empty);
        tv_empty.setText(R.string.screens_no_alarm);
        mAdapter = new AlarmAdapter();
        ((ListView) view.findViewById(R.id.lv_screens_list)).setAdapter(mAdapter);

        // 已查看：首页的角标和侧边栏红点随之消失
        SPUtils.putInt(getActivity(), MyApplication.userId + "newMsgCount", 0);

        // The dialog is shown before loadAlarms starts and is dismissed either by the UI-thread
        // callback or in onDestroyView.
        dialog = new LoadingDialog(getActivity());
        dialog.show();
        loadAlarms();
        return view;
    }

    /**
     * alarm/GetPaging → {TotalItems, Items:[PushMsgPollEntity]}
     */
    private void loadAlarms() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // alarms stays null if any step throws (encoding, network, JSON or Gson). The UI
                // callback treats null as a connection failure, while an empty Items array gives
                // an empty list and the empty hint.
                ArrayList<PushMsgPollEntity> alarms = null;
                try {
                    String url = "alarm/GetPaging?account=" + URLEncoder.encode(MyApplication.userName, "UTF-8")
                            + "&password=" + Md5Utils.encode(MyApplication.passWord)
                            + "&pageIndex=1&pageSize=" + PAGE_SIZE;
                    // The reply must be a JSON object with an Items array; TotalItems is not read.
                    JSONArray items = new JSONObject(mHttpUtil.executeVolley("get", url, null)).getJSONArray("Items");
                    alarms = new ArrayList<>();
                    Gson gson = new Gson();
                    for (int i = 0; i < items.length(); i++) {
                        alarms.add(gson.fromJson(items.getJSONObject(i).toString(), PushMsgPollEntity.class));
                    }
                    // 最新的在前（时间格式相同，按字符串比较即可）
                    Collections.sort(alarms, new Comparator<PushMsgPollEntity>() {
                        @Override
                        public int compare(PushMsgPollEntity a, PushMsgPollEntity b) {
                            // b is compared to a, so the order is descending and the later of two
                            // times in the same format comes first. String.valueOf turns a null
                            // AlarmTime into "null", so such entries are sorted as that text
                            // instead of throwing.
                            return String.valueOf(b.AlarmTime).compareTo(String.valueOf(a.AlarmTime));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ArrayList<PushMsgPollEntity> data = alarms;
                // The fragment may have been detached while the request ran; getActivity() is then
                // null and the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This is checked again on the UI thread because the fragment can be
                        // removed between posting and running, and getString and the views need an
                        // attached fragment.
                        if (!isAdded()) {
                            return;
                        }
                        dialog.dismiss();
                        mAlarms.clear();
                        // null means the load failed: the list stays cleared and the disconnectnet
                        // toast is shown.
                        if (data == null) {
                            MyToast.makeText(getString(R.string.disconnectnet));
                        } else {
                            mAlarms.addAll(data);
                        }
                        // The empty hint shows both when the load failed and when there are no
                        // alarms.
                        tv_empty.setVisibility(mAlarms.isEmpty() ? View.VISIBLE : View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private class AlarmAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mAlarms.size();
        }

        @Override
        public Object getItem(int position) {
            return mAlarms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; nothing here relies on stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled through convertView, and every text field is set below so a
                // reused row never keeps old content.
                convertView = View.inflate(getActivity(), R.layout.item_msg_center, null);
            }
            // The name falls back to IMEI when TerName is empty, the content falls back to
            // PushContent when AlarmContent is empty, and the "T" between the date and time parts
            // of AlarmTime is shown as a space.
            PushMsgPollEntity alarm = mAlarms.get(position);
            ((TextView) convertView.findViewById(R.id.tv_msg_center_name))
                    .setText(TextUtils.isEmpty(alarm.TerName) ? alarm.IMEI : alarm.TerName);
            ((TextView) convertView.findViewById(R.id.tv_msg_center_content))
                    .setText(TextUtils.isEmpty(alarm.AlarmContent) ? alarm.PushContent : alarm.AlarmContent);
            ((TextView) convertView.findViewById(R.id.tv_msg_center_time))
                    .setText(alarm.AlarmTime == null ? "" : alarm.AlarmTime.replace("T", " "));
            return convertView;
        }
    }

    @Override
    public void onDestroyView() {
        dialog.dismiss();
        // Pending requests are cancelled; a worker that still finishes is stopped by the
        // getActivity and isAdded checks in loadAlarms.
        mHttpUtil.cancelAllRequest();
        super.onDestroyView();
    }
}
