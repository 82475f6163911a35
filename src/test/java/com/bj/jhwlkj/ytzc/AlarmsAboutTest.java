/*
 * Robolectric tests that log in through AppDriver against ApiServer and check the message centre,
 * the alarm badge, pushed alarms, alarm switches and update checks. Services the app asks to start
 * do not run by themselves: a test drains their start intents from the shadow application and
 * builds each one with run, which records it for destruction after the test. Per-user state, such
 * as the alarm count and the poll window, is seeded and read through SPUtils keys that begin with
 * the user id. Every wait on asynchronous work goes through AppDriver.until with a time limit.
 */
package com.bj.jhwlkj.ytzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.activity.main.FragmentContentActivity;
import com.bj.jhwlkj.ytzc.activity.main.aboutus.AboutActivity;
import com.bj.jhwlkj.ytzc.activity.main.aboutus.ContentActivity;
import com.bj.jhwlkj.ytzc.activity.main.alertmsg.msgset.MsgSettingActivity;
import com.bj.jhwlkj.ytzc.activity.main.moredevicelocation.MoreDeviceLocationActivity;
import com.bj.jhwlkj.ytzc.entity.MsgWarn;
import com.bj.jhwlkj.ytzc.entity.PushMsgPollEntity;
import com.bj.jhwlkj.ytzc.service.DaemonService;
import com.bj.jhwlkj.ytzc.service.GeTuiReceiveIntentService;
import com.bj.jhwlkj.ytzc.service.PollGetService;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.bj.jhwlkj.ytzc.util.TimeUtil;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;

/**
 * Alarms and About against the stand-in server: the message centre, the alarm badge fed by
 * PollGetService (kept up by DaemonService), pushed alarms through the Getui stand-in, the alarm
 * settings, About with its update check and help page, and the main screen's daily update check.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsAboutTest {

    /** zhangsan's UserId in the stand-in's data. */
    private static final String USER = "10001";

    /**
     * Every service built by run, destroyed after each test so that none outlives its test.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    @Before
    public void newProcess() {
        AppDriver.newProcess();
    }

    @After
    public void cleanUp() {
        // Clears any published version, so tests that publish none see no newer version.
        ApiServer.publishVersion(null, null, false);
        for (ServiceController<? extends Service> s : services) {
            s.destroy();
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The services the app started since the last call, by class name. */
    private static List<Intent> startedServices() {
        List<Intent> list = new ArrayList<>();
        Intent i;
        // Loops until the shadow queue is empty; intents taken here are not returned again.
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            list.add(i);
        }
        return list;
    }

    private static Intent started(List<Intent> intents, Class<?> cls) {
        for (Intent i : intents) {
            // Intents without a component are skipped and the first match by class name wins. The
            // failure message lists every start to help diagnosis.
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started; started: " + intents);
    }

    /** Creates and starts a service the app asked for, as Android would. */
    private <T extends Service> T run(Class<T> cls, Intent intent) {
        // Calls create and then startCommand with flags 0 and start id 1, which is the order the
        // system uses for a started service.
        ServiceController<T> c = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        services.add(c);
        return c.get();
    }

    private static TextView badge(Activity main) {
        return main.findViewById(R.id.tv_alert_count);
    }

    private static <T extends Activity> T openFrom(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        // Takes the next activity start within 3 s and checks its target class before opening it.
        Intent intent = AppDriver.nextStarted(3000);
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return AppDriver.open(intent);
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.lv_screens_list);
    }

    /** The alarm-type row with this code in the message settings, and its switch. */
    private static int row(MsgSettingActivity s, String code) {
        // Matches by alarm code rather than by position, so the test does not depend on the order
        // in which the server returns types.
        ListView lv = list(s);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (code.equals(((MsgWarn) lv.getAdapter().getItem(i)).getCode())) {
                return i;
            }
        }
        throw new AssertionError("no alarm type " + code);
    }

    private static CompoundButton rowSwitch(MsgSettingActivity s, int position) {
        // A fresh row from getView with no convertView shows the adapter's current data, so the
        // switch reflects the state at this moment.
        View v = list(s).getAdapter().getView(position, null, list(s));
        return v.findViewById(R.id.sw_msg_setting);
    }

    private static void tapRow(MsgSettingActivity s, int position) {
        ListView lv = list(s);
        // Passes the position as the row id as well.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    private static MsgSettingActivity openSettings(Activity main) {
        MsgSettingActivity s = openFrom(main, R.id.rl_left_sidebar_settings, MsgSettingActivity.class);
        // Waits up to 20 s for the alarm types to load before any row lookup.
        AppDriver.until(() -> list(s).getAdapter().getCount() > 0, 20000, "alarm types");
        return s;
    }

    private static AlertDialog untilUpdateDialog() {
        AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000, "the update dialog");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A showing dialog with any other title fails here, so it is not mistaken for the update
        // prompt.
        assertEquals("发现新版本", shadowOf(d).getTitle().toString());
        return d;
    }

    // ---------------------------------------------------------------- jobs

    /** Job 1: the message centre lists the account's alarms newest first and clears the badge. */
    @Test
    public void messageCentreListsAlarmsAndClearsBadge() {
        // Seeds an unread count of 3 under the user-prefixed key, and the main screen shows it
        // after login.
        SPUtils.putInt(app(), USER + "newMsgCount", 3);
        MoreDeviceLocationActivity main = AppDriver.login("zhangsan", "123456");
        assertEquals("3", badge(main).getText().toString());

        FragmentContentActivity centre = openFrom(main, R.id.iv_msg, FragmentContentActivity.class);
        // When opened from the main screen, the centre hides its own back header; the page's
        // rl_return closes it instead.
        assertEquals(View.GONE, centre.findViewById(R.id.head_return).getVisibility());
        View page = centre.mFragment.getView();
        assertEquals("消息中心", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        ListView lv = page.findViewById(R.id.lv_screens_list);
        // Alarms load asynchronously, so the list is read only once it has rows.
        AppDriver.until(() -> lv.getAdapter().getCount() > 0, 20000, "alarms");
        // zhangsan has 1001, 1003, 1005; the data lists a shake alarm of 1003 3.5 h ago
        boolean shake = false;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            PushMsgPollEntity a = (PushMsgPollEntity) lv.getAdapter().getItem(i);
            assertTrue(a.TerId == 1001 || a.TerId == 1003 || a.TerId == 1005);
            if (i > 0) {
                PushMsgPollEntity newer = (PushMsgPollEntity) lv.getAdapter().getItem(i - 1);
                // Each AlarmTime is compared as text with the row above it and must not be later.
                assertTrue(newer.AlarmTime.compareTo(a.AlarmTime) >= 0);
            }
            shake |= a.TerId == 1003 && "4".equals(a.AlarmCode);
        }
        assertTrue(shake);
        View first = lv.getAdapter().getView(0, null, lv);
        PushMsgPollEntity newest = (PushMsgPollEntity) lv.getAdapter().getItem(0);
        assertEquals(newest.TerName, ((TextView) first.findViewById(R.id.tv_msg_center_name)).getText().toString());
        assertEquals(newest.AlarmContent, ((TextView) first.findViewById(R.id.tv_msg_center_content)).getText().toString());
        assertEquals(newest.AlarmTime, ((TextView) first.findViewById(R.id.tv_msg_center_time)).getText().toString());

        // Opening the centre resets the stored count to 0. The default of -1 tells a missing key
        // apart from a stored zero.
        assertEquals(0, SPUtils.getInt(app(), USER + "newMsgCount", -1));
        // turned sideways: the centre is shown once, not stacked on the restored one
        org.robolectric.android.controller.ActivityController<FragmentContentActivity> turned =
                Robolectric.buildActivity(FragmentContentActivity.class, centre.getIntent()).setup();
        // Checked on a separately built copy with the same intent, which is finished afterwards,
        // so the original centre stays in place for the back click below.
        turned.recreate();
        assertEquals(1, ((android.view.ViewGroup) turned.get().findViewById(R.id.content)).getChildCount());
        turned.get().finish();
        page.findViewById(R.id.rl_return).performClick();
        assertTrue(centre.isFinishing());
        // Resumes the main screen by hand so that it rereads the zero count.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(View.GONE, badge(main).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_left_sidebar_red_dot).getVisibility());
    }

    /**
     * Job 2: the main screen starts PollGetService and DaemonService; the poll counts the alarms
     * since the saved window end and the badge shows them; DaemonService restarts the poll while
     * isRunService; logging out stops both.
     */
    @Test
    public void pollServiceBadgesNewAlarms() {
        // Eight days back is 8 × 24 × 3600 × 1000 = 691,200,000 ms, computed in long arithmetic.
        String weekAgo = TimeUtil.getStringFromLong(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        // Seeding the saved window end makes the first poll window start there.
        SPUtils.putString(app(), USER + "mEndTime", weekAgo);
        MoreDeviceLocationActivity main = AppDriver.login("zhangsan", "123456");
        assertEquals(View.GONE, badge(main).getVisibility());
        // Drained once here; PollGetService and DaemonService are both looked up in this list.
        List<Intent> intents = startedServices();
        assertTrue(SPUtils.getBoolean(app(), "isRunService", false));

        // Taken before the poll runs, as the lower bound for the window end it will save.
        long before = System.currentTimeMillis();
        PollGetService poll = run(PollGetService.class, started(intents, PollGetService.class));
        AppDriver.until(() -> badge(main).getVisibility() == View.VISIBLE, 20000, "the alarm badge");
        int count = Integer.parseInt(badge(main).getText().toString());
        assertTrue(count > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_left_sidebar_red_dot).getVisibility());
        assertEquals(weekAgo, SPUtils.getString(app(), USER + "mStartTime", ""));
        // the next window starts 1 s after this one's end
        long nextStart = TimeUtil.getLongFromString(SPUtils.getString(app(), USER + "mEndTime", ""));
        // The saved end has whole seconds only, so the lower bound drops the milliseconds (a
        // before value of 12,345 ms becomes 12,000), and the upper bound allows for the 1 s step.
        assertTrue(nextStart >= before / 1000 * 1000 && nextStart <= System.currentTimeMillis() + 1000);

        run(DaemonService.class, started(intents, DaemonService.class));
        // Running DaemonService must start PollGetService again; started fails if no such start
        // was queued.
        started(startedServices(), PollGetService.class);

        main.findViewById(R.id.rl_left_sidebar_exit).performClick();
        assertFalse(PollGetService.isRun);
        assertFalse(SPUtils.getBoolean(app(), "isRunService", true));
        // the next round finds isRun false
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(shadowOf(poll).isStoppedBySelf());
        run(DaemonService.class, new Intent(app(), DaemonService.class));
        // After logout, a fresh DaemonService must not start a poll.
        assertTrue(startedServices().stream().noneMatch(i -> PollGetService.class.getName().equals(i.getComponent().getClassName())));
    }

    /** Job 3: the push client binds the user, a pushed alarm adds one to the badge, logout unbinds. */
    @Test
    public void pushedAlarmAddsToBadge() throws Exception {
        // A count of 4 plus one pushed alarm gives the 5 awaited below.
        SPUtils.putInt(app(), USER + "newMsgCount", 4);
        MoreDeviceLocationActivity main = AppDriver.login("zhangsan", "123456");
        run(GeTuiReceiveIntentService.class, started(startedServices(), GeTuiReceiveIntentService.class));
        // The push client's alias is private, so it is read by reflection; after login it must
        // equal the user id.
        Field alias = PushManager.class.getDeclaredField("alias");
        alias.setAccessible(true);
        assertEquals(USER, alias.get(PushManager.getInstance()));

        // Delivers a pushed alarm payload as UTF-8 JSON bytes.
        PushManager.getInstance().deliver(app(), "{\"TerId\":1003,\"AlarmCode\":\"4\"}".getBytes("UTF-8"));
        AppDriver.until(() -> "5".equals(badge(main).getText().toString()), 10000, "the badge to count the push");
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_left_sidebar_red_dot).getVisibility());

        main.findViewById(R.id.rl_left_sidebar_exit).performClick();
        // Logout clears the alias.
        assertNull(alias.get(PushManager.getInstance()));
    }

    /** Job 4: a switch saves at once; the saved state comes back from the server. */
    @Test
    public void alarmSwitchSavesAtOnce() {
        MoreDeviceLocationActivity main = AppDriver.login("zhangsan", "123456");
        MsgSettingActivity s = openSettings(main);
        // Row lookups go through code "2", which starts switched on.
        assertEquals("低电报警", ((MsgWarn) list(s).getAdapter().getItem(row(s, "2"))).getText());
        assertTrue(rowSwitch(s, row(s, "2")).isChecked());
        tapRow(s, row(s, "2"));
        // The switch flips before any server reply arrives.
        assertFalse(rowSwitch(s, row(s, "2")).isChecked());
        // savedOpen reopens the settings screen on every check, so it reads the state back from
        // the server rather than from this screen.
        AppDriver.until(() -> !savedOpen(main, "2"), 20000, "the switch saved off");
        // put it back
        tapRow(s, row(s, "2"));
        assertTrue(rowSwitch(s, row(s, "2")).isChecked());
        AppDriver.until(() -> savedOpen(main, "2"), 20000, "the switch saved on");
        // No toast means that neither save reported an error.
        assertNull(AppDriver.toast());
    }

    /** Whether the settings screen, opened afresh, shows this alarm type switched on. */
    private static boolean savedOpen(Activity main, String code) {
        // Waits for the types to load, reads the switch, then finishes the screen so that repeated
        // checks do not pile up screens.
        MsgSettingActivity s = openSettings(main);
        boolean open = rowSwitch(s, row(s, code)).isChecked();
        s.finish();
        return open;
    }

    /** Job 5: About shows the version, finds a newer version and opens the help page. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void aboutFindsNewerVersionAndOpensHelp() {
        // Runs under the zh-rCN qualifier, where the help row is visible; noNewerVersion runs
        // without it and expects the row hidden.
        MoreDeviceLocationActivity main = AppDriver.login("zhangsan", "123456");
        AboutActivity about = openFrom(main, R.id.rl_left_sidebar_about_us, AboutActivity.class);
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.version_now)).getText().toString());
        // No red dot is shown before any newer version is known.
        assertEquals(View.GONE, about.findViewById(R.id.tv_circle_red).getVisibility());

        // Publishes a non-forced newer version before the check.
        ApiServer.publishVersion("V1.0.1", "修复报警问题", false);
        about.findViewById(R.id.about_layout2).performClick();
        AlertDialog d = untilUpdateDialog();
        assertEquals("修复报警问题", shadowOf(d).getMessage().toString());
        assertTrue(shadowOf(d).isCancelable());
        // The app stores V1.0.1 as the integer 101.
        assertEquals(101, SPUtils.getInt(app(), "web_update_version", 0));
        // The positive button starts a VIEW intent for the download address.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent download = AppDriver.nextStarted(3000);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://updates.example:81/download/ytzc-1.0.1.apk", download.getDataString());
        assertTrue(about.findViewById(R.id.about_layout2).isClickable());
        // Reopening About now shows the red dot, because a newer version has been seen.
        AboutActivity seen = openFrom(main, R.id.rl_left_sidebar_about_us, AboutActivity.class);
        assertEquals(View.VISIBLE, seen.findViewById(R.id.tv_circle_red).getVisibility());

        assertEquals(View.VISIBLE, seen.findViewById(R.id.about_layout6).getVisibility());
        ContentActivity help = openFrom(seen, R.id.about_layout6, ContentActivity.class);
        assertEquals("白名单设置帮助", ((TextView) help.findViewById(R.id.tv_title)).getText().toString());
        WebView web = help.findViewById(R.id.wv_content);
        // The help page loads its fixed address in the WebView.
        assertEquals("http://www3.docs.example:82/StaticPage/index.html", shadowOf(web).getLastLoadedUrl());
    }

    /** Job 6 and the forced branch: the main screen's daily check finds a forced update; cancel leaves the app. */
    @Test
    public void mainScreenFindsForcedUpdate() {
        SPUtils.putInt(app(), "iv_tips_for_once", 2);
        // The forced version is published before login, so the main screen's daily check finds it
        // right away.
        ApiServer.publishVersion("V1.1.0", "必须升级", true);
        MoreDeviceLocationActivity main = AppDriver.login("zhangsan", "123456");
        AlertDialog d = untilUpdateDialog();
        assertEquals("必须升级", shadowOf(d).getMessage().toString());
        // A forced update dialog cannot be dismissed.
        assertFalse(shadowOf(d).isCancelable());
        // Cancel on a forced update sends the main screen an intent with exitApp set, and
        // delivering it through onNewIntent finishes the screen.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent exit = AppDriver.nextStarted(3000);
        assertEquals(MoreDeviceLocationActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("exitApp", false));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, exit);
        assertTrue(main.isFinishing());
    }

    // ---------------------------------------------------------------- branches

    /** No alarms in the window: the badge keeps its count and the next window starts. */
    @Test
    public void noNewAlarmsKeepsBadge() {
        SPUtils.putInt(app(), USER + "newMsgCount", 2);
        MoreDeviceLocationActivity main = AppDriver.login("zhangsan", "123456");
        run(PollGetService.class, started(startedServices(), PollGetService.class));
        // Waits until the first round has saved a window end, then checks that the seeded count of
        // 2 is unchanged and still shown.
        AppDriver.until(() -> !SPUtils.getString(app(), USER + "mEndTime", "").isEmpty(), 20000, "the first window");
        assertEquals("2", badge(main).getText().toString());
        assertEquals(View.VISIBLE, badge(main).getVisibility());
    }

    /**
     * No newer version: About says so, no dialog, and the main screen waits a day before checking
     * again. Outside Chinese the help row is hidden.
     */
    @Test
    public void noNewerVersion() {
        MoreDeviceLocationActivity main = AppDriver.login("zhangsan", "123456");
        AboutActivity about = openFrom(main, R.id.rl_left_sidebar_about_us, AboutActivity.class);
        assertEquals(View.GONE, about.findViewById(R.id.about_layout6).getVisibility());
        // Taken before the click, as a lower bound for the saved checkUpdateTime.
        long before = System.currentTimeMillis();
        about.findViewById(R.id.about_layout2).performClick();
        AppDriver.until(() -> "已是最新版本".equals(AppDriver.toast()), 20000, "no_update");
        // No update dialog may have been shown at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, about.findViewById(R.id.tv_circle_red).getVisibility());
        assertTrue(about.findViewById(R.id.about_layout2).isClickable());
        assertTrue(SPUtils.getLong(app(), "checkUpdateTime", 0) >= before);
    }

    /** The demo account may not change alarm settings: the refusal is shown and the switch turns back. */
    @Test
    public void demoAccountSettingRefused() {
        // The server refuses alarm-setting changes from the demo account.
        MoreDeviceLocationActivity main = AppDriver.login("演示账号", "799589");
        MsgSettingActivity s = openSettings(main);
        int pos = row(s, "7");
        assertTrue(rowSwitch(s, pos).isChecked());
        tapRow(s, pos);
        // The local flip happens first, and the final check waits for the refusal toast before
        // expecting the switch back on.
        assertFalse(rowSwitch(s, pos).isChecked());
        AppDriver.until(() -> "演示账号不能修改报警设置".equals(AppDriver.toast()), 20000, "the refusal");
        assertTrue(rowSwitch(s, pos).isChecked());
    }
}
