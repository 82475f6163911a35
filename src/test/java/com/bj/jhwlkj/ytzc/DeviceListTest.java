/*
 * Robolectric tests that drive the app's device-list screens by clicking real views and then
 * asserting on the texts, colours, drawables and intents that result. Screens started by a tap are
 * not launched automatically. Each test takes the started Intent with AppDriver.nextStarted and
 * opens it itself. Results are handed back to the caller with receiveResult, so a chain such as
 * search, then tree, then list is relayed one hop at a time. Waits depending on a reply poll a
 * visible condition with AppDriver.until and then call AppDriver.idle so posted main-thread work
 * can settle. Row helpers read only the RecyclerView children that are attached, so findRow
 * scrolls position by position until the row it wants is on screen.
 */
package com.bj.jhwlkj.ytzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.TextureMapView;
import com.bj.jhwlkj.ytzc.activity.devicelist.AgentListActivity;
import com.bj.jhwlkj.ytzc.activity.devicelist.AgentRecyclerViewListActivity;
import com.bj.jhwlkj.ytzc.activity.devicelist.DeviceItemDetailActivity;
import com.bj.jhwlkj.ytzc.activity.devicelist.DeviceSearchActivity;
import com.bj.jhwlkj.ytzc.activity.devicelist.DevicelistActivity;
import com.bj.jhwlkj.ytzc.activity.main.devicemanager.DeviceInfoActivity;
import com.bj.jhwlkj.ytzc.activity.main.devicemanager.DeviceManagerActivity;
import com.bj.jhwlkj.ytzc.activity.main.maplocationabout.NavigationActivity;
import com.bj.jhwlkj.ytzc.activity.main.maplocationabout.PlaybackActivity;
import com.bj.jhwlkj.ytzc.activity.main.maplocationabout.RealtimeTrajectoryActivity;
import com.bj.jhwlkj.ytzc.activity.main.moredevicelocation.MoreDeviceLocationActivity;
import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.entity.MainBottomSheetButtonEntity;
import com.bj.jhwlkj.ytzc.entity.MoreDeviceListEntity;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.bj.jhwlkj.ytzc.viewmodel.AgentListModel;
import com.bj.jhwlkj.ytzc.viewmodel.DeviceViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Device list, filters and sort, agent tree and agent search, device search, the single-device
 * map and the row's "more" sheet, driven from the main screen as a user does, against the
 * stand-in server. The agent account xingchen sees all 16 devices: agents 星辰物流集团 >
 * 北京城区车队 (> 海淀分队 > 中关村巡检组) and 京郊货运车队, plus 新建车队 with no devices.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * Timeout in milliseconds (20 s) for every AppDriver.until that waits on a server reply; the
     * two waits that expect a request to fail use 30000 instead.
     */
    private static final long NET = 20000;

    /**
     * Runs before every test; each test then logs in again itself, through openList or
     * AppDriver.login.
     */
    @Before
    public void newProcess() {
        AppDriver.newProcess();
    }

    @After
    public void resetAppStatics() {
        // statics of the app that a row tap or an agent pick set; later test classes log in afresh
        MyApplication.isDeviceListClick = false;
        MyApplication.childAgentCach = "";
    }

    // ---------------------------------------------------------------- jobs

    /** Job 1: page 1 of 15 rows, each with state icon, coloured state, name and IMEI; the count. */
    @Test
    public void listShowsFirstPageWithStatesAndTotal() {
        // openList returns only once at least one row is bound, so the assertions below read a
        // loaded list.
        DevicelistActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.rv_data_list);
        assertEquals(str(R.string.car_list), text(list, R.id.tv_title));
        assertEquals("xingchen", text(list, R.id.tv_userName));
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_head_agent).getVisibility());
        // The count shows 16 while the adapter holds 15, so the figure comes from the reply's
        // total and not from the rows held; 15 is the size of page 1.
        assertEquals(str(R.string.all) + " (16)", text(list, R.id.tv_item_counts));
        assertEquals(15, rv.getAdapter().getItemCount());

        // findRow scrolls until the row is attached; the IMEI label is "IMEI: " followed by the
        // number.
        View moving = findRow(rv, "京A·3F218");
        assertEquals("IMEI: 358661070010012", text(moving, R.id.tv_imei));
        // The colour string is parsed with Color.parseColor and compared with the TextView's
        // current text colour.
        assertState(moving, "行驶", "#0ca908", R.drawable.icon_ev_move);
        assertState(findRow(rv, "京A·5M771"), "静止", "#3989ff", R.drawable.icon_ev_stop);
    }

    /** Job 2 and its branches: each tab sends its condition and the server keeps those states. */
    @Test
    public void eachFilterShowsOnlyItsStates() {
        DevicelistActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.rv_data_list);

        // filter returns once the count text differs from its previous value, so every switch here
        // must change the count.
        filter(list, R.id.rb_on_line);
        assertEquals(str(R.string.online) + " (10)", text(list, R.id.tv_item_counts));
        assertEquals(10, rv.getAdapter().getItemCount());
        // Checks every row attached at this moment; each one must be one of the two online states.
        for (String state : states(rv)) {
            assertTrue(state, state.equals("行驶") || state.equals("静止"));
        }

        filter(list, R.id.rb_off_line);
        assertEquals(str(R.string.offline) + " (3)", text(list, R.id.tv_item_counts));
        // Comparing the whole list also proves that exactly three rows are attached.
        assertEquals(Arrays.asList("离线", "离线", "离线"), states(rv));
        assertState(findRow(rv, "巡检车03"), "离线", "#999999", R.drawable.icon_ev_offline);

        filter(list, R.id.rb_other);
        assertEquals(str(R.string.other) + " (3)", text(list, R.id.tv_item_counts));
        assertEquals(Arrays.asList("未启用", "未启用", "未启用"), states(rv));
        assertState(findRow(rv, "巡检车04"), "未启用", "#cccccc", R.drawable.icon_ev_unused);

        // Switching back to all gives the total of 16 again, but only the 15 rows of page 1.
        filter(list, R.id.rb_all);
        assertEquals(str(R.string.all) + " (16)", text(list, R.id.tv_item_counts));
        assertEquals(15, rv.getAdapter().getItemCount());
    }

    /** Job 3: time sort is newest first; default and name sort chosen after it are not reversed. */
    @Test
    public void sortByTimeThenNameThenDefault() {
        DevicelistActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.rv_data_list);

        // Position 2 of the sort popup is time; the header label confirms the choice was applied.
        sort(list, 2);
        assertEquals(str(R.string.time_sort), text(list, R.id.tv_sort));
        // devices that reported this minute come first, highest TerId first on a tie: 巡检车01
        // (moving, reports now) or, in the first second of a minute, 巡检车02 (parked)
        assertTrue(Arrays.asList("巡检车01", "巡检车02").contains(firstRow(rv)));

        // Name sort puts 备用设备 first, whatever order the time sort left behind.
        sort(list, 1);
        assertEquals(str(R.string.name_sort), text(list, R.id.tv_sort));
        assertEquals("备用设备", firstRow(rv));

        // Time sort is picked right before default, so default is checked directly after the
        // reversed order.
        sort(list, 2);
        sort(list, 0);
        assertEquals(str(R.string.default_sort), text(list, R.id.tv_sort));
        assertEquals("京A·3F218", firstRow(rv));
    }

    /**
     * Job 4: the tree from agent/getall expands, collapses, drills down with the path in the grid,
     * goes back one level and to the top; a pick shows that agent's devices under its name, and
     * the list reopened within 30 s comes back from the cache.
     */
    @Test
    public void agentTreeDrillsDownAndPicksAnAgent() throws InterruptedException {
        // Logs in directly instead of calling openList because the list's ActivityController is
        // needed to destroy and rebuild the screen later.
        MoreDeviceLocationActivity main = AppDriver.login("xingchen", "888888");
        main.findViewById(R.id.iv_device_list).performClick();
        // This intent is kept so the list can be rebuilt twice below with the same extras.
        Intent listIntent = AppDriver.nextStarted(3000);
        ActivityController<DevicelistActivity> listController =
                Robolectric.buildActivity(DevicelistActivity.class, listIntent).setup();
        DevicelistActivity list = listController.get();
        waitRows(list.findViewById(R.id.rv_data_list));

        list.findViewById(R.id.ll_user_name).performClick();
        Intent treeIntent = AppDriver.nextStarted(3000);
        AgentRecyclerViewListActivity tree = AppDriver.open(treeIntent);
        RecyclerView agents = tree.findViewById(R.id.lv_agent_branch_node);
        GridView grid = tree.findViewById(R.id.gv_agent_root_node);
        // The condition only proves rows exist; the short idle lets the remaining posted binds run
        // before the labels are read.
        AppDriver.until(() -> agents.getAdapter().getItemCount() > 0, NET, "agents");
        AppDriver.idle(300);
        // Each label reads name(a/b); agentRow matches on the name followed by "(".
        assertEquals(Arrays.asList("星辰物流集团(10/16)", "北京城区车队(6/10)", "京郊货运车队(4/6)", "新建车队(0/0)"),
                agentRows(agents));

        // The first tap on the row body expands 北京城区车队 to show 海淀分队, the second collapses it back
        // to 4 rows, and the third expands it again so that 海淀分队 can be tapped.
        tapAgent(agents, "北京城区车队", R.id.rl_item_listview_agent);
        assertEquals(Arrays.asList("星辰物流集团(10/16)", "北京城区车队(6/10)", "海淀分队(2/4)", "京郊货运车队(4/6)",
                "新建车队(0/0)"), agentRows(agents));
        tapAgent(agents, "北京城区车队", R.id.rl_item_listview_agent);
        assertEquals(4, agents.getAdapter().getItemCount());
        tapAgent(agents, "北京城区车队", R.id.rl_item_listview_agent);
        // the tap's rows and path reach the adapters with their notice, on the main thread
        agentRow(agents, "海淀分队").findViewById(R.id.rl_item_listview_agent).performClick();
        // After a second of real time the adapters still show the old 5 rows and an empty grid,
        // because the new rows and path are only handed over on the main thread.
        Thread.sleep(1000);
        assertEquals(5, agents.getAdapter().getItemCount());
        assertEquals(0, grid.getAdapter().getCount());
        // Idling the looper delivers the update: only the child level is shown, and the grid holds
        // the path of three names.
        AppDriver.idle(500);
        assertEquals(Arrays.asList("中关村巡检组(2/4)"), agentRows(agents));
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(Arrays.asList("星辰物流集团", "北京城区车队", "海淀分队"), gridCells(grid));

        // Each return press goes up one level; after the third press the top level is shown again
        // and the path grid is hidden.
        tree.findViewById(R.id.tv_return_to_previous_level).performClick();
        AppDriver.idle(500);
        assertEquals(Arrays.asList("星辰物流集团", "北京城区车队"), gridCells(grid));
        assertEquals(Arrays.asList("海淀分队(2/4)", "中关村巡检组(2/4)"), agentRows(agents));
        tree.findViewById(R.id.tv_return_to_previous_level).performClick();
        AppDriver.idle(500);
        assertEquals(Arrays.asList("北京城区车队(6/10)", "京郊货运车队(4/6)", "新建车队(0/0)"), agentRows(agents));
        tree.findViewById(R.id.tv_return_to_previous_level).performClick();
        AppDriver.idle(500);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals("星辰物流集团(10/16)", agentRows(agents).get(0));

        // Tapping the rl_item_search part of a row picks that agent; the tree then finishes with
        // result code 126.
        tapAgent(agents, "京郊货运车队", R.id.rl_item_search);
        assertTrue(tree.isFinishing());
        assertEquals(126, shadowOf(tree).getResultCode());
        // Robolectric does not route results between screens, so the tree's result intent is
        // handed to the list as onActivityResult would receive it.
        shadowOf(list).receiveResult(treeIntent, 126, shadowOf(tree).getResultIntent());
        RecyclerView rv = list.findViewById(R.id.rv_data_list);
        // 6 rows matches the second figure in the label 京郊货运车队(4/6).
        AppDriver.until(() -> rv.getAdapter().getItemCount() == 6, NET, "the agent's devices");
        AppDriver.idle(300);
        assertEquals("京郊货运车队", text(list, R.id.tv_userName));
        assertEquals(str(R.string.all) + " (6)", text(list, R.id.tv_item_counts));
        assertTrue(rows(rv).contains("冷链车01"));
        assertFalse(rows(rv).contains("京A·3F218"));

        // Closed and reopened at once: the rows are there as the screen is created, from the cache
        // (a reply could only arrive once the looper runs).
        list.findViewById(R.id.rl_return).performClick();
        // The full teardown runs so that whatever the list keeps on closing is in place before it
        // is recreated.
        listController.pause().stop().destroy();
        ActivityController<DevicelistActivity> againController =
                Robolectric.buildActivity(DevicelistActivity.class, listIntent).create();
        DevicelistActivity again = againController.get();
        // Read after create() alone, before start(), so no reply has been processed yet.
        assertEquals(6, ((RecyclerView) again.findViewById(R.id.rv_data_list)).getAdapter().getItemCount());
        assertEquals("京郊货运车队", text(again, R.id.tv_userName));
        assertEquals(str(R.string.all) + " (6)", text(again, R.id.tv_item_counts));
        // The rest of the lifecycle is run so that the screen is in its normal state before it is
        // closed again.
        againController.start().resume().visible();

        // reopened more than 30 s after closing: the same agent is asked for again
        again.findViewById(R.id.rl_return).performClick();
        againController.pause().stop().destroy();
        // Sets the stored time to 31 s ago, one second past the 30 s window; it is written after
        // destroy so it is the value the next create reads.
        SPUtils.putLong(again, "listDeviceTime", System.currentTimeMillis() - 31000);
        ActivityController<DevicelistActivity> laterController =
                Robolectric.buildActivity(DevicelistActivity.class, listIntent).create();
        DevicelistActivity later = laterController.get();
        RecyclerView laterRows = later.findViewById(R.id.rv_data_list);
        // With the window passed, create shows no rows but still shows the picked agent's name;
        // the request only answers once the screen is started.
        assertEquals(0, laterRows.getAdapter().getItemCount());
        assertEquals("京郊货运车队", text(later, R.id.tv_userName));
        laterController.start().resume().visible();
        AppDriver.until(() -> laterRows.getAdapter().getItemCount() == 6, NET, "the agent's devices again");
    }

    /** Job 4's cache: reopened within 30 s the tree keeps its path; later it refreshes the one stored copy. */
    @Test
    public void agentTreeReopensWhereItWasAndLaterRefreshes() {
        // The first tree is drilled down two levels and destroyed; the second one below must come
        // back at that same level.
        DevicelistActivity list = openList();
        list.findViewById(R.id.ll_user_name).performClick();
        ActivityController<AgentRecyclerViewListActivity> first =
                Robolectric.buildActivity(AgentRecyclerViewListActivity.class, AppDriver.nextStarted(3000)).setup();
        RecyclerView agents = first.get().findViewById(R.id.lv_agent_branch_node);
        AppDriver.until(() -> agents.getAdapter().getItemCount() > 0, NET, "agents");
        AppDriver.idle(300);
        tapAgent(agents, "北京城区车队", R.id.rl_item_listview_agent);
        tapAgent(agents, "海淀分队", R.id.rl_item_listview_agent);
        first.pause().stop().destroy();

        list.findViewById(R.id.ll_user_name).performClick();
        ActivityController<AgentRecyclerViewListActivity> second =
                Robolectric.buildActivity(AgentRecyclerViewListActivity.class, AppDriver.nextStarted(3000)).setup();
        RecyclerView agents2 = second.get().findViewById(R.id.lv_agent_branch_node);
        AppDriver.until(() -> agents2.getAdapter().getItemCount() > 0, NET, "restored agents");
        AppDriver.idle(300);
        // Restored at the 海淀分队 level: its single child row and the three-name path.
        assertEquals(Arrays.asList("中关村巡检组(2/4)"), agentRows(agents2));
        assertEquals(Arrays.asList("星辰物流集团", "北京城区车队", "海淀分队"),
                gridCells(second.get().findViewById(R.id.gv_agent_root_node)));
        second.pause().stop().destroy();

        // closed more than 30 s ago: stored tree first, then agent/getall again
        SPUtils.putLong(list, "AgentListRequestTime", System.currentTimeMillis() - 31000);
        // The toast count is taken before the tap, so the wait below notices a new toast even if
        // an earlier one had the same text.
        int toasts = ShadowToast.shownToastCount();
        list.findViewById(R.id.ll_user_name).performClick();
        AgentRecyclerViewListActivity third = AppDriver.open(AppDriver.nextStarted(3000));
        AppDriver.until(() -> ShadowToast.shownToastCount() > toasts, NET, "the refresh");
        assertEquals(str(R.string.agentlist_refresh_ok), AppDriver.toast());
        AppDriver.idle(300);
        assertEquals("星辰物流集团(10/16)", agentRows(third.findViewById(R.id.lv_agent_branch_node)).get(0));
        // Exactly one stored row for this user after the refresh, so the refresh replaced the
        // stored tree instead of adding a second copy.
        assertEquals(1, storedTrees());
    }

    /** Job 4 with the server down at the first open: the tree's loading dialog closes on the empty answer. */
    @Test
    public void agentTreeWithServerDownClosesItsDialog() {
        DevicelistActivity list = openList();
        // The server is restarted in finally, so later tests have it even if an assertion here
        // fails.
        AppDriver.stopServer();
        try {
            list.findViewById(R.id.ll_user_name).performClick();
            AgentRecyclerViewListActivity tree = AppDriver.open(AppDriver.nextStarted(3000));
            // ViewModelProviders.of(tree) gives the instance scoped to that activity, the same one
            // the screen obtains, so its LiveData shows when the failed reply arrives.
            AgentListModel model = ViewModelProviders.of(tree).get(AgentListModel.class);
            // A non-null value means the request has answered, here with its failure.
            AppDriver.until(() -> model.getAgentListResult.getValue() != null, 30000, "the failed request");
            AppDriver.idle(300);
            assertEquals(0, AppDriver.loadingShown());
        } finally {
            AppDriver.startServer();
        }
    }

    /** The list-view agent page binds its views: its title, and its search opens the agent search. */
    @Test
    public void agentListPageOpensAgentSearch() {
        // Opened directly with a bare intent; no login is needed to check the page's bindings.
        AgentListActivity page = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), AgentListActivity.class));
        assertEquals(str(R.string.agentlist_title), text(page, R.id.tv_title));
        page.findViewById(R.id.iv_head_right).performClick();
        Intent search = AppDriver.nextStarted(3000);
        assertNotNull("the search was not started", search);
        assertEquals(DeviceSearchActivity.class.getName(), search.getComponent().getClassName());
        // The extra tells the search screen to search agents instead of devices.
        assertTrue(search.getBooleanExtra("isFromAgentList", false));
    }

    /** Job 5: an agent picked in the tree's search comes back through the tree (1222) to the list. */
    @Test
    public void agentPickedThroughSearchReachesTheList() throws InterruptedException {
        DevicelistActivity list = openList();
        // iv_head_agent is the second entry to the tree, next to ll_user_name.
        list.findViewById(R.id.iv_head_agent).performClick();
        Intent treeIntent = AppDriver.nextStarted(3000);
        AgentRecyclerViewListActivity tree = AppDriver.open(treeIntent);
        // The search button appears only once the tree has loaded.
        AppDriver.until(() -> tree.findViewById(R.id.iv_head_right).getVisibility() == View.VISIBLE, NET, "the tree");
        // The agent search reads the stored tree, so it must be written before the search opens.
        waitStoredTree();

        tree.findViewById(R.id.iv_head_right).performClick();
        Intent searchIntent = AppDriver.nextStarted(3000);
        assertTrue(searchIntent.getBooleanExtra("isFromAgentList", false));
        DeviceSearchActivity search = AppDriver.open(searchIntent);
        EditText input = search.findViewById(R.id.et_head_search_body);
        assertEquals(str(R.string.agentlist_hint_input_agent_name), input.getHint().toString());
        RecyclerView found = search.findViewById(R.id.rv_search_list);
        input.setText("巡检");
        search.findViewById(R.id.tv_head_search_btn).performClick();
        // the rows found reach the adapter with its notice, on the main thread
        Thread.sleep(1000);
        assertEquals(0, found.getAdapter().getItemCount());
        AppDriver.until(() -> found.getAdapter().getItemCount() > 0, NET, "agents found");
        AppDriver.idle(300);
        assertEquals(Arrays.asList("中关村巡检组(2/4)"), texts(found, R.id.tv_item_agentName));

        // The tap returns result code 1322 to the tree, which finishes and passes code 1222 on to
        // the list.
        found.getChildAt(0).findViewById(R.id.rl_rootview).performClick();
        assertEquals(1322, shadowOf(search).getResultCode());
        shadowOf(tree).receiveResult(searchIntent, 1322, shadowOf(search).getResultIntent());
        assertTrue(tree.isFinishing());
        assertEquals(1222, shadowOf(tree).getResultCode());
        shadowOf(list).receiveResult(treeIntent, 1222, shadowOf(tree).getResultIntent());
        RecyclerView rv = list.findViewById(R.id.rv_data_list);
        AppDriver.until(() -> rv.getAdapter().getItemCount() == 4, NET, "the agent's devices");
        AppDriver.idle(300);
        assertEquals("中关村巡检组", text(list, R.id.tv_userName));
        // Four devices, matching the second figure of 中关村巡检组(2/4).
        assertEquals(Arrays.asList("巡检车01", "巡检车02", "巡检车03", "巡检车04"), rows(rv));
    }

    /**
     * Job 6: device search from the main screen by name and by IMEI, the clipboard tip, the
     * history shown when the field is empty, and clearing it.
     */
    @Test
    public void deviceSearchByNameImeiAndClipboardKeepsHistory() {
        // The clipboard is filled before the search screen opens, so the screen can offer the
        // copied IMEI as a tip.
        MoreDeviceLocationActivity main = AppDriver.login("xingchen", "888888");
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("imei", "358661070010087"));
        main.findViewById(R.id.iv_search_device).performClick();
        ActivityController<DeviceSearchActivity> controller =
                Robolectric.buildActivity(DeviceSearchActivity.class, AppDriver.nextStarted(3000)).setup();
        DeviceSearchActivity search = controller.get();
        EditText input = search.findViewById(R.id.et_head_search_body);
        RecyclerView found = search.findViewById(R.id.rv_search_list);
        assertEquals(str(R.string.search_device_list_hint), input.getHint().toString());

        // Lets the popup holding the tip be shown before its windows are searched.
        AppDriver.idle(600);
        // The tip text is the maybe_search_device string directly followed by the copied IMEI.
        TextView tip = (TextView) popupView(v -> v instanceof TextView
                && ((TextView) v).getText().toString().equals(str(R.string.maybe_search_device) + "358661070010087"));
        assertNotNull("clipboard tip", tip);
        tip.performClick();
        AppDriver.until(() -> rows(found).equals(Arrays.asList("冷链车02")), NET, "the device of the copied IMEI");

        // A name part matches two devices; the IMEI fragment below matches one.
        searchFor(search, "冷链");
        AppDriver.until(() -> rows(found).equals(Arrays.asList("冷链车01", "冷链车02")), NET, "name matches");
        searchFor(search, "010137");
        AppDriver.until(() -> rows(found).equals(Arrays.asList("巡检车01")), NET, "IMEI match");

        // saved when the screen pauses, shown when the field is empty, newest first
        controller.pause().stop().restart().resume();
        input.setText("");
        AppDriver.idle(300);
        ListView history = search.findViewById(R.id.lv_search_history_list);
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_history_content).getVisibility());
        // The stored string is comma-joined under a key ending in the user name, newest first:
        // 010137 was searched last, and the copied IMEI first.
        assertEquals("010137,冷链,358661070010087",
                SPUtils.getString(search, "device_search_historyxingchen", ""));
        assertEquals(3, history.getAdapter().getCount());

        search.findViewById(R.id.iv_delete_history).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.confirm_clear_history), shadowOf(dialog).getMessage().toString());
        // Confirming the dialog empties the list, hides the history block and stores an empty
        // string; the "?" default shows that the key is present and empty.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(200);
        assertEquals(View.GONE, search.findViewById(R.id.rl_history_content).getVisibility());
        assertEquals(0, history.getAdapter().getCount());
        assertEquals("", SPUtils.getString(search, "device_search_historyxingchen", "?"));
    }

    /** Job 7: a row opens the single-device map with its sheet, street view and full screen. */
    @Test
    public void rowOpensDeviceMapWithStreetView() {
        DevicelistActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.rv_data_list);
        // ll_item_content is the part of the row that opens the detail screen.
        findRow(rv, "巡检车02").findViewById(R.id.ll_item_content).performClick();
        Intent intent = AppDriver.nextStarted(3000);
        assertEquals(DeviceItemDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isFromDeviceList", false));
        MoreDeviceListEntity entity = (MoreDeviceListEntity) intent.getSerializableExtra("mSelectedEntity");
        // TerId 1014 belongs to 巡检车02; the sheet and assertOpens checks below expect the same id.
        assertEquals(1014, entity.TerId);

        DeviceItemDetailActivity detail = AppDriver.open(intent);
        // The longer idle gives the map screen time to set its camera and sheet.
        AppDriver.idle(1500);
        assertEquals(View.GONE, detail.findViewById(R.id.iv_device_list).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.iv_search_device).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_return).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom_sheet).getVisibility());
        assertEquals("巡检车02", text(detail, R.id.tv_device_name));
        BaiduMap map = map(detail);
        // The camera target must equal the device's stored position to within 1e-6 degrees.
        assertEquals(entity.BLatitude, map.getMapStatus().target.latitude, 1e-6);
        assertEquals(entity.BLongitude, map.getMapStatus().target.longitude, 1e-6);

        // the street view opened and closed leaves the location button where it was
        View location = detail.findViewById(R.id.iv_location);
        // The button's y is taken before the street view opens, so the close can be compared
        // against it.
        float y = location.getY();
        detail.findViewById(R.id.rl_map_now).performClick();
        AppDriver.idle(300);
        detail.findViewById(R.id.rl_map_now).performClick();
        assertEquals(y, location.getY(), 0.5f);

        View pano = detail.findViewById(R.id.rl_quanjin);
        ImageView fullScreen = detail.findViewById(R.id.iv_focus_street_view);
        detail.findViewById(R.id.rl_map_now).performClick();
        AppDriver.idle(300);
        assertEquals(View.VISIBLE, pano.getVisibility());
        assertEquals(View.VISIBLE, fullScreen.getVisibility());
        // The height before full screen is kept so that the second tap can be checked to restore
        // it.
        int height = pano.getLayoutParams().height;
        fullScreen.performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, pano.getLayoutParams().height);
        // The drawable is identified through its shadow by the resource it was created from; the
        // second tap switches back to the normal icon.
        assertEquals(R.drawable.icon_focus_street_view_revese, shadowOf(fullScreen.getDrawable()).getCreatedFromResId());
        fullScreen.performClick();
        assertEquals(height, pano.getLayoutParams().height);
        assertEquals(R.drawable.icon_focus_street_view, shadowOf(fullScreen.getDrawable()).getCreatedFromResId());
        detail.findViewById(R.id.rl_map_now).performClick();
        assertEquals(View.GONE, pano.getVisibility());

        detail.findViewById(R.id.iv_return).performClick();
        assertTrue(detail.isFinishing());
    }

    /** Job 8: the row's sheet opens the screens with their extras, toasts the others, locks and unlocks. */
    @Test
    public void moreSheetOpensScreensAndLocks() {
        DevicelistActivity list = openList();
        // openSheet taps the row's iv_more_btn and takes the latest dialog Robolectric recorded.
        Dialog sheet = openSheet(list, "巡检车02");
        assertEquals("巡检车02", text(sheet.findViewById(R.id.tv_terName)));

        // the lock state is asked for when the sheet opens, then shown on its button
        TextView lockLabel = (TextView) ((ViewGroup) sheetButton(sheet, "order_locked")).getChildAt(1);
        DeviceViewModel model = ViewModelProviders.of(list).get(DeviceViewModel.class);
        // The wait also requires terId 1014, so a stored answer for another device is not taken
        // for this sheet's.
        AppDriver.until(() -> model.getOneKeyFenceAndisLockedResult.getValue() != null
                && model.getOneKeyFenceAndisLockedResult.getValue().data.terId == 1014, NET, "the lock state");
        assertEquals(str(R.string.lock_device), lockLabel.getText().toString());
        int toasts = ShadowToast.shownToastCount();
        // Each tap toggles the device; the label switches and a toast gives the outcome.
        sheetButton(sheet, "order_locked").performClick();
        AppDriver.until(() -> lockLabel.getText().toString().equals(str(R.string.unlock_device)), NET, "locked");
        assertTrue(ShadowToast.shownToastCount() > toasts);
        assertEquals("设防成功", AppDriver.toast());
        sheetButton(sheet, "order_locked").performClick();
        AppDriver.until(() -> lockLabel.getText().toString().equals(str(R.string.lock_device)), NET, "unlocked");
        assertEquals("撤防成功", AppDriver.toast());

        sheetButton(sheet, "current_playback").performClick();
        // Live track and playback carry the device itself as the mDevice extra; playback also
        // carries the name and terId.
        Intent live = AppDriver.nextStarted(1000);
        assertEquals(RealtimeTrajectoryActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(1014, ((Device) live.getSerializableExtra("mDevice")).getTerId());
        sheetButton(sheet, "playback").performClick();
        Intent playback = AppDriver.nextStarted(1000);
        assertEquals(PlaybackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("巡检车02", playback.getStringExtra("TerName"));
        assertEquals(1014, playback.getIntExtra("terId", -1));
        assertEquals(1014, ((Device) playback.getSerializableExtra("mDevice")).getTerId());
        assertOpens(sheet, "order_text", DeviceManagerActivity.class);
        assertOpens(sheet, "goto_tracking", NavigationActivity.class);
        assertOpens(sheet, "device_info", DeviceInfoActivity.class);
        // These three buttons only toast and must not start a screen; assertNoScreenOpened also
        // empties the queue before the next button.
        for (String id : new String[]{"moving_data", "find_car", "no_key_Start"}) {
            int before = ShadowToast.shownToastCount();
            sheetButton(sheet, id).performClick();
            assertEquals(before + 1, ShadowToast.shownToastCount());
            assertEquals(str(R.string.developing_please_wait), AppDriver.toast());
            assertNoScreenOpened();
        }
    }

    // ---------------------------------------------------------------- branches

    /** Load more appends the next page until TotalItems, then says there is no more; a pull starts over. */
    @Test
    public void loadMoreStopsAtTotalAndPullRefreshStartsOver() {
        DevicelistActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.rv_data_list);
        // The load-more footer is a LinearLayout child of the SwipeRefreshLayout; if there were
        // several, the last one would be kept.
        ViewGroup footer = null;
        ViewGroup layout = list.findViewById(R.id.srf_refresh);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof android.widget.LinearLayout) {
                footer = (ViewGroup) layout.getChildAt(i);
            }
        }
        assertNotNull("load-more footer", footer);

        // a load-more that fails is asked for again by the next one
        DeviceViewModel model = ViewModelProviders.of(list).get(DeviceViewModel.class);
        // The current value is kept so the wait can notice a new emission by reference, even one
        // equal in content.
        Object before = model.getDeviceListResult.getValue();
        AppDriver.stopServer();
        try {
            // Scrolling far past the end triggers a load-more while the server is stopped.
            rv.scrollBy(0, 100000);
            AppDriver.until(() -> model.getDeviceListResult.getValue() != before, 30000, "the failed page 2");
            AppDriver.idle(300);
        } finally {
            AppDriver.startServer();
        }
        // The failed page adds nothing and leaves the total at 16.
        assertEquals(15, rv.getAdapter().getItemCount());
        assertEquals(str(R.string.all) + " (16)", text(list, R.id.tv_item_counts));
        // A small scroll up and then down again triggers a second load-more, which asks for page 2
        // again.
        rv.scrollBy(0, -50);
        rv.scrollBy(0, 100000);
        AppDriver.until(() -> rv.getAdapter().getItemCount() == 16, NET, "page 2");
        AppDriver.idle(300);
        assertEquals(str(R.string.all) + " (16)", text(list, R.id.tv_item_counts));
        // the 16th device, the last unused one, came with page 2
        assertNotNull(findRow(rv, "巡检车04"));

        // A third load-more with all 16 rows held: the footer shows at once with its first child
        // hidden, and the idle confirms no row arrives.
        rv.scrollBy(0, -50);
        rv.scrollBy(0, 100000);
        // all rows are there: no request, the footer says so at once
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals(View.GONE, footer.getChildAt(0).getVisibility());
        AppDriver.idle(1000);
        assertEquals(16, rv.getAdapter().getItemCount());

        rv.scrollToPosition(0);
        AppDriver.idle(300);
        SwipeRefreshLayout refresh = list.findViewById(R.id.srf_refresh);
        // setRefreshing(true) does not call the listener, so the listener obtained through
        // AppDriver.refreshListener is called by hand, as a pull would.
        refresh.setRefreshing(true);
        AppDriver.refreshListener(refresh).onRefresh();
        // A refresh starts over at page 1, so the list drops back to 15 rows.
        AppDriver.until(() -> rv.getAdapter().getItemCount() == 15, NET, "page 1 again");
        AppDriver.until(() -> !refresh.isRefreshing(), NET, "the spinner to stop");
    }

    /** Searches that find nothing toast and show nothing, in device and in agent mode. */
    @Test
    public void emptySearchesToast() {
        DevicelistActivity list = openList();
        // iv_head_right on the list opens device search, not agent search.
        list.findViewById(R.id.iv_head_right).performClick();
        Intent deviceSearch = AppDriver.nextStarted(3000);
        assertEquals(DeviceSearchActivity.class.getName(), deviceSearch.getComponent().getClassName());
        DeviceSearchActivity search = AppDriver.open(deviceSearch);
        RecyclerView found = search.findViewById(R.id.rv_search_list);
        int toasts = ShadowToast.shownToastCount();
        searchFor(search, "没有这辆车");
        AppDriver.until(() -> ShadowToast.shownToastCount() > toasts, NET, "the no-match toast");
        assertEquals(str(R.string.search_device_list_error_text), AppDriver.toast());
        assertEquals(0, found.getAdapter().getItemCount());

        // The list is still the current object, so the tree can be started from it while the
        // search screen exists.
        list.findViewById(R.id.ll_user_name).performClick();
        AgentRecyclerViewListActivity tree = AppDriver.open(AppDriver.nextStarted(3000));
        AppDriver.until(() -> tree.findViewById(R.id.iv_head_right).getVisibility() == View.VISIBLE, NET, "the tree");
        waitStoredTree();
        tree.findViewById(R.id.iv_head_right).performClick();
        DeviceSearchActivity agentSearch = AppDriver.open(AppDriver.nextStarted(3000));
        RecyclerView agentsFound = agentSearch.findViewById(R.id.rv_search_list);
        searchFor(agentSearch, "巡检");
        // A real match is shown first, so that the empty result below is seen to clear rows that
        // were there.
        AppDriver.until(() -> agentsFound.getChildCount() == 1, NET, "the agent found first");
        int toasts2 = ShadowToast.shownToastCount();
        searchFor(agentSearch, "没有的代理商");
        AppDriver.until(() -> ShadowToast.shownToastCount() > toasts2, NET, "the no-agent toast");
        AppDriver.idle(300);
        assertEquals(str(R.string.agentlist_not_find_you_need_agent_name), AppDriver.toast());
        assertEquals(0, agentsFound.getAdapter().getItemCount());
        // Both the adapter and the attached children are empty, so no stale row stays on screen.
        assertEquals(0, agentsFound.getChildCount());
    }

    /** An agent with no devices is not picked, neither in the tree nor in its search. */
    @Test
    public void agentWithNoDevicesIsNotPicked() {
        DevicelistActivity list = openList();
        list.findViewById(R.id.ll_user_name).performClick();
        AgentRecyclerViewListActivity tree = AppDriver.open(AppDriver.nextStarted(3000));
        RecyclerView agents = tree.findViewById(R.id.lv_agent_branch_node);
        AppDriver.until(() -> agents.getAdapter().getItemCount() > 0, NET, "agents");
        AppDriver.idle(300);
        int toasts = ShadowToast.shownToastCount();
        // 新建车队 shows (0/0); picking it only toasts, and the tree stays open.
        tapAgent(agents, "新建车队", R.id.rl_item_search);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(str(R.string.agentlist_click_as_no_devices), AppDriver.toast());
        assertFalse(tree.isFinishing());

        waitStoredTree();
        tree.findViewById(R.id.iv_head_right).performClick();
        DeviceSearchActivity search = AppDriver.open(AppDriver.nextStarted(3000));
        RecyclerView found = search.findViewById(R.id.rv_search_list);
        searchFor(search, "新建");
        AppDriver.until(() -> found.getAdapter().getItemCount() == 1, NET, "the agent found");
        AppDriver.idle(300);
        // In agent search, too, tapping the agent with no devices toasts and keeps the screen.
        found.getChildAt(0).findViewById(R.id.rl_rootview).performClick();
        assertEquals(str(R.string.agentlist_click_as_no_devices), AppDriver.toast());
        assertFalse(search.isFinishing());
    }

    /** A device with no position: its map screen only toasts, and live track and navigation refuse. */
    @Test
    public void deviceWithNoPositionIsRefused() {
        DevicelistActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.rv_data_list);
        // 巡檢车04 is the 16th device and comes only with page 2 under all, so the other tab is used
        // to have it on page 1.
        filter(list, R.id.rb_other);
        findRow(rv, "巡检车04").findViewById(R.id.ll_item_content).performClick();
        int toasts = ShadowToast.shownToastCount();
        DeviceItemDetailActivity detail = AppDriver.open(AppDriver.nextStarted(3000));
        // The no-position toast comes while the screen starts, and the sheet stays hidden.
        AppDriver.idle(1000);
        assertTrue(ShadowToast.shownToastCount() > toasts);
        assertEquals(str(R.string.device_no_position_info), AppDriver.toast());
        assertEquals(View.GONE, detail.findViewById(R.id.bottom_sheet).getVisibility());

        // The sheet is opened from the list screen, which is still available after the detail
        // screen was opened.
        Dialog sheet = openSheet(list, "巡检车04");
        for (String id : new String[]{"current_playback", "goto_tracking"}) {
            int before = ShadowToast.shownToastCount();
            sheetButton(sheet, id).performClick();
            assertEquals(before + 1, ShadowToast.shownToastCount());
            assertEquals(str(R.string.device_no_position_info), AppDriver.toast());
            assertNoScreenOpened();
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Copies of the agent tree stored for the user (agentlist.db), which the agent search reads. */
    private static int storedTrees() {
        // Returns 0 when the file or table does not exist yet, so it can be polled before the
        // first write.
        java.io.File file = RuntimeEnvironment.getApplication().getDatabasePath("agentlist.db");
        if (!file.exists()) {
            return 0;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Counts only the rows for MyApplication.userId, the user now logged in.
        try (Cursor c = db.rawQuery("select count(*) from AgentList_table where userId = ?",
                new String[]{MyApplication.userId})) {
            c.moveToFirst();
            return c.getInt(0);
        } catch (android.database.sqlite.SQLiteException e) {
            return 0;
        } finally {
            db.close();
        }
    }

    /** Waits until the tree has been stored: it is written after the rows are shown. */
    private static void waitStoredTree() {
        // Polled instead of waiting for rows, because the write happens after the rows are already
        // visible.
        AppDriver.until(() -> storedTrees() > 0, NET, "the stored agent tree");
    }

    /** Logs in as the agent account and opens the list from the main screen's iv_device_list. */
    private static DevicelistActivity openList() {
        // Every call logs in again and opens a new list, so each test starts from the first page
        // and the all filter.
        MoreDeviceLocationActivity main = AppDriver.login("xingchen", "888888");
        main.findViewById(R.id.iv_device_list).performClick();
        Intent intent = AppDriver.nextStarted(3000);
        assertNotNull("the list was not started", intent);
        DevicelistActivity list = AppDriver.open(intent);
        waitRows(list.findViewById(R.id.rv_data_list));
        return list;
    }

    /**
     * Waits for at least one row, then idles so later rows and labels are bound.
     */
    private static void waitRows(RecyclerView rv) {
        AppDriver.until(() -> rv.getAdapter().getItemCount() > 0, NET, "rows");
        AppDriver.idle(300);
    }

    /**
     * Returns once the count text has changed; checking a tab whose count text equals the current
     * one would wait until the timeout and fail.
     */
    private static void filter(DevicelistActivity list, int tab) {
        TextView count = list.findViewById(R.id.tv_item_counts);
        String before = count.getText().toString();
        ((RadioButton) list.findViewById(tab)).setChecked(true);
        AppDriver.until(() -> !count.getText().toString().equals(before), NET, "the filtered list");
        AppDriver.idle(300);
    }

    /** Picks entry {@code position} (default, name, time) of the ll_sort popup and waits for the rows. */
    private static void sort(DevicelistActivity list, int position) {
        RecyclerView rv = list.findViewById(R.id.rv_data_list);
        list.findViewById(R.id.ll_sort).performClick();
        AppDriver.idle(200);
        // The first ListView found in any shown popup is taken as the sort choices.
        ListView choices = (ListView) popupView(v -> v instanceof ListView);
        assertNotNull("sort popup", choices);
        // A one-element array, so the anonymous observer can increment a counter that the lambda
        // below reads.
        int[] changes = {0};
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        };
        rv.getAdapter().registerAdapterDataObserver(observer);
        // Clicks the child at that position, passing the position as the item id too.
        choices.performItemClick(choices.getChildAt(position), position, position);
        AppDriver.until(() -> changes[0] > 0, NET, "sorted rows");
        // Removed again so later sorts do not add more observers to the adapter.
        rv.getAdapter().unregisterAdapterDataObserver(observer);
        AppDriver.idle(300);
    }

    /**
     * Typing alone does not search; the tap on the button sends the query.
     */
    private static void searchFor(DeviceSearchActivity search, String q) {
        ((EditText) search.findViewById(R.id.et_head_search_body)).setText(q);
        search.findViewById(R.id.tv_head_search_btn).performClick();
    }

    private static Dialog openSheet(DevicelistActivity list, String name) {
        findRow(list.findViewById(R.id.rv_data_list), name).findViewById(R.id.iv_more_btn).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    /**
     * Walks the sheet's views in pre-order and returns the first whose tag is a
     * MainBottomSheetButtonEntity with that identifier.
     */
    private static View sheetButton(Dialog sheet, String identifier) {
        for (View v : all(sheet.getWindow().getDecorView())) {
            if (v.getTag() instanceof MainBottomSheetButtonEntity
                    && identifier.equals(((MainBottomSheetButtonEntity) v.getTag()).getIdentifier())) {
                return v;
            }
        }
        throw new AssertionError("no sheet button " + identifier);
    }

    /** No screen of the app was started (a permission request of the map screen may be queued). */
    private static void assertNoScreenOpened() {
        // Drains the queue of started intents; any intent with a component fails the test, and
        // intents without one are passed over.
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNull("started " + intent, intent.getComponent());
        }
    }

    /**
     * Every screen opened from this sheet must carry terId 1014, the id of 巡检车02.
     */
    private static void assertOpens(Dialog sheet, String identifier, Class<?> screen) {
        sheetButton(sheet, identifier).performClick();
        Intent intent = AppDriver.nextStarted(1000);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(1014, intent.getIntExtra("terId", -1));
    }

    /**
     * Checks the state text, its colour and the icon's source resource on one row.
     */
    private static void assertState(View row, String state, String colour, int icon) {
        TextView tv = row.findViewById(R.id.tv_device_state);
        assertEquals(state, tv.getText().toString());
        assertEquals(Color.parseColor(colour), tv.getCurrentTextColor());
        ImageView iv = row.findViewById(R.id.iv_device_state);
        assertEquals(icon, shadowOf(iv.getDrawable()).getCreatedFromResId());
    }

    /** The row showing the device, scrolling the list until it is on screen. */
    private static View findRow(RecyclerView rv, String name) {
        // Scrolls to each position in turn, idling 50 ms each time, so a far row costs one idle
        // per position; the error lists the rows attached at the end.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            AppDriver.idle(50);
            for (int c = 0; c < rv.getChildCount(); c++) {
                if (name.equals(text(rv.getChildAt(c), R.id.tv_terName))) {
                    return rv.getChildAt(c);
                }
            }
        }
        throw new AssertionError("no row " + name + " in " + rows(rv));
    }

    /**
     * Scrolls to the top first, so that the first attached child is the first row.
     */
    private static String firstRow(RecyclerView rv) {
        rv.scrollToPosition(0);
        AppDriver.idle(100);
        return rows(rv).get(0);
    }

    private static List<String> rows(RecyclerView rv) {
        return texts(rv, R.id.tv_terName);
    }

    private static List<String> states(RecyclerView rv) {
        return texts(rv, R.id.tv_device_state);
    }

    /**
     * Reads only the attached children, in child order, so rows off screen are missing from the
     * list.
     */
    private static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(text(rv.getChildAt(i), id));
        }
        return out;
    }

    private static List<String> agentRows(RecyclerView agents) {
        return texts(agents, R.id.tv_item_agentName);
    }

    /**
     * Binds each position with getView(i, null, grid), so every cell is read, whether or not it is
     * on screen.
     */
    private static List<String> gridCells(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add(text(grid.getAdapter().getView(i, null, grid), R.id.tv_gv_item_agentName));
        }
        return out;
    }

    /** Taps a part of the tree row whose name starts with {@code name}, then lets the tree's task run. */
    private static void tapAgent(RecyclerView agents, String name, int part) {
        agentRow(agents, name).findViewById(part).performClick();
        AppDriver.idle(500);
    }

    /** The tree row whose name starts with {@code name}. */
    private static View agentRow(RecyclerView agents, String name) {
        // Matching "name(" keeps a name from matching a longer name that begins with it; for
        // example "海淀分队(2/4)" matches 海淀分队.
        for (int i = 0; i < agents.getChildCount(); i++) {
            if (text(agents.getChildAt(i), R.id.tv_item_agentName).startsWith(name + "(")) {
                return agents.getChildAt(i);
            }
        }
        throw new AssertionError("no agent " + name + " in " + agentRows(agents));
    }

    /**
     * Returns the map of the first TextureMapView or MapView found in pre-order under rl_parent.
     */
    private static BaiduMap map(DeviceItemDetailActivity detail) {
        for (View v : all(detail.findViewById(R.id.rl_parent))) {
            if (v instanceof TextureMapView) {
                return ((TextureMapView) v).getMap();
            }
            if (v instanceof MapView) {
                return ((MapView) v).getMap();
            }
        }
        throw new AssertionError("no map view");
    }

    /** A view in a popup window (PopupWindow) now shown. */
    private static View popupView(java.util.function.Predicate<View> match) {
        // Popups have their own window roots; those of a PopupWindow are recognised by the
        // PopupDecorView class name, and null means no shown popup has a matching view.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root.getClass().getName().contains("PopupDecorView")) {
                for (View v : all(root)) {
                    if (match.test(v)) {
                        return v;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the root and then every view below it, depth first in pre-order.
     */
    private static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    private static String text(android.app.Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    /**
     * The view must be a TextView; any other view fails with a ClassCastException.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Resolves expected strings from the app's resources, so the assertions follow the
     * configuration the tests run with.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
