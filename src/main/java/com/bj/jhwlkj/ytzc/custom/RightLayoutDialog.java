/*
 * Shows agents in a popup ListView whose left edge and bottom sit at a point in the activity's
 * content area. show stores the point and calls setRows with only the "all" row, so the popup
 * appears at once. loadAgents then fetches agent/getall on a new thread, flattens the JSON into
 * indented tree rows and posts them to the main thread. There setRows refills the adapter and
 * resizes the popup. mRows is shared by the adapter, the click listener and setRows.
 */
package com.bj.jhwlkj.ytzc.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.util.HttpUtil;
import com.bj.jhwlkj.ytzc.util.Md5Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 右侧代理商选择框：列出当前账号下的代理商（第一行“全部”即账号自己，id 为 "0"），
 * 点一行后给构造时传入的 Handler 发一条 obj 为 String[]{agentId, 名称} 的消息并关闭；
 * 名下没有设备的代理商只提示，不选中，与代理商列表页相同。
 * 代理商在工作线程里从 agent/getall 读取，读完回到主线程显示。
 */
public class RightLayoutDialog {
    private static final int ROW_HEIGHT_DP = 44;
    public HttpUtil mHttpUtil = new HttpUtil();
    private final Context mContext;
    private final Handler mHandler;
    /**
     * Carries loader results back to the UI thread; mHandler belongs to the caller and only
     * receives the selection.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<AgentRow> mRows = new ArrayList<>();
    private final AgentAdapter mAdapter = new AgentAdapter();
    private final ListView mListView;
    private final PopupWindow mPopupWindow;
    /**
     * Anchor from the latest show call, reused when loaded rows resize the popup.
     */
    private int mX;
    private int mY;

    public RightLayoutDialog(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mListView = new ListView(context);
        mListView.setBackgroundColor(Color.WHITE);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match mRows indices because the adapter serves mRows directly; row 0
                // passes the device check because it is built with terAllCount 0.
                AgentRow row = mRows.get(position);
                // 第一行“全部”是账号自己
                if (position > 0 && row.terAllCount == 0) {
                    MyToast.makeText(R.string.agentlist_click_as_no_devices);
                    return;
                }
                // obtainMessage sets no what code, so the receiver gets what = 0 and the String[]
                // in obj.
                Message msg = mHandler.obtainMessage();
                msg.obj = new String[]{row.agentId, row.name};
                mHandler.sendMessage(msg);
                hide();
            }
        });
        // focusable = true lets the popup take touches and the back key; the WRAP_CONTENT sizes
        // are replaced by the measured size in setRows.
        mPopupWindow = new PopupWindow(mListView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 点外面关闭
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable goes with outside-touchable so that touching outside dismisses the
        // popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * 在内容区 (x, y) 处显示：左边缘在 x，向右到内容区右边缘，底边在 y，向上按行数撑开。
     */
    public void show(int x, int y) {
        mX = x;
        mY = y;
        // Starting from an empty list opens the popup at once with only the "all" row while
        // loading runs.
        setRows(new ArrayList<AgentRow>());
        loadAgents();
    }

    public void hide() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void setRows(List<AgentRow> agents) {
        mRows.clear();
        // The "all" row uses id "0", MyApplication.userName as its name and the all string as its
        // text, at depth 0.
        mRows.add(new AgentRow("0", MyApplication.userName, mContext.getString(R.string.all), 0, 0));
        mRows.addAll(agents);
        mAdapter.notifyDataSetChanged();

        // Requires mContext to be an Activity; coordinates are relative to the window's content
        // view.
        View content = ((Activity) mContext).getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        int[] location = new int[2];
        content.getLocationInWindow(location);
        // Example: content 1080 px wide and x = 600 give a popup 480 px wide that reaches the
        // right edge.
        int width = content.getWidth() - mX;
        // 行内文字可换行，按实际行高量出列表高度，最多到 y 上方 8dp
        mListView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(mY - dp(8), dp(ROW_HEIGHT_DP)), View.MeasureSpec.AT_MOST));
        // The list is measured at the popup width, with height capped at y minus 8dp but never
        // below one row: at density 3 with y = 900, it may be at most 876 px tall.
        int height = mListView.getMeasuredHeight();
        int left = location[0] + mX;
        // The bottom edge lands at y: with the content at window y 75, y = 900 and a 300 px list,
        // top = 75 + 900 − 300 = 675.
        int top = location[1] + mY - height;
        // A showing popup is moved and resized in place; a closed one is opened only if the
        // activity is not finishing.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.update(left, top, width, height);
        } else if (!((Activity) mContext).isFinishing()) {
            mPopupWindow.setWidth(width);
            mPopupWindow.setHeight(height);
            mPopupWindow.showAtLocation(content, Gravity.LEFT | Gravity.TOP, left, top);
        }
    }

    private void loadAgents() {
        final String account = MyApplication.userName;
        final String password = MyApplication.passWord;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AgentRow> agents = new ArrayList<>();
                try {
                    // The account is URL-encoded as UTF-8 and the password is sent as its
                    // Md5Utils.encode value.
                    String result = mHttpUtil.executeVolley("get", "agent/getall" + "?account=" + URLEncoder.encode(account, "UTF-8")
                            + "&" + "password=" + Md5Utils.encode(password), null);
                    if (!TextUtils.isEmpty(result)) {
                        agents.addAll(parseAgents(result));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 已关闭的不再弹出
                        if (mPopupWindow.isShowing()) {
                            // setRows replaces the rows and resizes the popup around the same
                            // anchor.
                            setRows(agents);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 与代理商列表页相同的解析：去掉级别为 0 且名下没有设备的代理，最小级别的作为顶层，
     * 按 ParentID 挂上子代理；这里按树的先序展开成带缩进的行。
     */
    private List<AgentRow> parseAgents(String result) throws Exception {
        JSONArray agents = new JSONArray(result);
        List<JSONObject> list = new ArrayList<>();
        // min starts at 100 and takes the lowest AgentLevel over every entry, including entries
        // the filter below drops.
        int min = 100;
        for (int i = 0; i < agents.length(); i++) {
            JSONObject agent = agents.getJSONObject(i);
            int level = agent.getInt("AgentLevel");
            if (level <= min) {
                min = level;
            }
            // Level-0 agents are kept only if they have at least one device; other levels are kept
            // whatever their device count.
            if (level != 0 || agent.getInt("TerAllCount") > 0) {
                list.add(agent);
            }
        }
        List<AgentRow> rows = new ArrayList<>();
        for (JSONObject agent : list) {
            // Every kept agent at the minimum level starts a subtree at depth 0, in JSON order.
            if (agent.getInt("AgentLevel") == min) {
                addWithChildren(agent, list, 0, rows);
            }
        }
        return rows;
    }

    private void addWithChildren(JSONObject agent, List<JSONObject> list, int depth, List<AgentRow> rows)
            throws Exception {
        // The row text is name(online/all), so an agent with 3 of 10 devices online reads
        // name(3/10); only the plain name goes into the selection message.
        String name = agent.getString("AgentName");
        rows.add(new AgentRow(String.valueOf(agent.getInt("AgentID")), name,
                name + "(" + agent.getInt("TerOnlineCount") + "/" + agent.getInt("TerAllCount") + ")", depth,
                agent.getInt("TerAllCount")));
        // Children are found by scanning the whole kept list for a ParentID equal to this AgentID,
        // and each is added right after its parent; this relies on ParentID links forming a tree.
        for (JSONObject child : list) {
            if (child.getInt("ParentID") == agent.getInt("AgentID")) {
                addWithChildren(child, list, depth + 1, rows);
            }
        }
    }

    private int dp(float value) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics()) + 0.5f);
    }

    private static class AgentRow {
        final String agentId;
        final String name;
        final String text;
        final int depth;
        final int terAllCount;

        AgentRow(String agentId, String name, String text, int depth, int terAllCount) {
            this.agentId = agentId;
            this.name = name;
            this.text = text;
            this.depth = depth;
            this.terAllCount = terAllCount;
        }
    }

    private class AgentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Object getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are plain TextViews, so any recycled view is one built here.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(mContext);
                textView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setMinHeight(dp(ROW_HEIGHT_DP));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }
            AgentRow row = mRows.get(position);
            // The indent grows 16dp per level: depth 0 starts at 16dp, depth 2 at 48dp.
            textView.setPadding(dp(16 + 16 * row.depth), dp(6), dp(16), dp(6));
            textView.setText(row.text);
            return textView;
        }
    }
}
