/*
 * Drives the app's login and saved-account features end to end under Robolectric, one scenario per
 * test. Each test restarts the app through AppDriver, opens screens from the launcher intent,
 * clicks real views, and waits with AppDriver.until or nextStarted for asynchronous results such
 * as toasts, started intents or map markers. The state being checked is shared across three
 * places: the static session fields of MyApplication, the SPUtils preferences and the AccountDao
 * store. The helpers at the end find views inside popup windows, read device ids from the markers
 * on the Baidu map, and run lifecycle callbacks by hand through Instrumentation. drain() must run
 * before anything that reads nextStarted, so that leftover intents from earlier screens are not
 * taken as the new one.
 */
package com.bj.jhwlkj.ytzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelStore;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.bj.jhwlkj.ytzc.activity.LoginActivity;
import com.bj.jhwlkj.ytzc.activity.main.addaccount.AddAccountActivity;
import com.bj.jhwlkj.ytzc.activity.main.moredevicelocation.MoreDeviceLocationActivity;
import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.dao.acount.AccountDao;
import com.bj.jhwlkj.ytzc.entity.MoreDeviceListEntity;
import com.bj.jhwlkj.ytzc.entity.User;
import com.bj.jhwlkj.ytzc.service.PollGetService;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.bj.jhwlkj.ytzc.viewmodel.AgentListModel;
import com.bj.jhwlkj.ytzc.viewmodel.DeviceManagerViewModel;
import com.bj.jhwlkj.ytzc.viewmodel.DeviceinfoViewModel;
import com.bj.jhwlkj.ytzc.viewmodel.FenceViewModel;
import com.bj.jhwlkj.ytzc.viewmodel.ModifyPswViewModel;
import com.bj.jhwlkj.ytzc.viewmodel.PlaybackDeviceViewModel;
import com.bj.jhwlkj.ytzc.viewmodel.RouteCalendarViewModel;
import com.bj.jhwlkj.ytzc.viewmodel.RouteViewModel;
import com.bj.jhwlkj.ytzc.viewmodel.UpdateAppViewModel;
import com.vkel.zxing.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.function.Predicate;


/** Login, the saved accounts and the account jobs of the main screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountsTest {

    /**
     * Fifteen digits long, which is the length the clipboard offer expects; it serves as both the
     * scanner result and the clipboard content.
     */
    private static final String IMEI = "861234567890123";

    /** Each test is a new start of the app (see AppDriver.newProcess). */
    @Before
    public void newProcess() {
        // Runs before every test, so statics, preferences and saved accounts from one test do not
        // carry into the next.
        AppDriver.newProcess();
    }

    // ---------------------------------------------------------------- jobs

    /** Job 1: with the guide seen and a remembered login, the launcher goes straight to the map, which logs in again. */
    @Test
    public void rememberedLoginOpensMapAndLogsInAgain() {
        // The map screen that the login opens is finished at once, so the screen started by the
        // launch below is the only one acting on the session.
        AppDriver.login("zhangsan", "123456").finish();
        // a new start of the app: the session comes back from what was stored
        MyApplication.userName = null;
        MyApplication.passWord = null;
        // The statics were nulled just before, so the name and password checked below can only
        // have been restored from storage while the launcher ran.
        Intent next = launch();
        assertEquals(MoreDeviceLocationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("zhangsan", MyApplication.userName);
        assertEquals("123456", MyApplication.passWord);

        // A marker value lets the wait below detect that the map screen's own login replaced the
        // token; the new token must then match the one written to SP.
        MyApplication.token = "stale";
        AppDriver.open(next);
        AppDriver.until(() -> !"stale".equals(MyApplication.token), 20000, "the map screen's auto-login");
        assertEquals(SPUtils.getString(app(), "token", ""), MyApplication.token);
    }

    /** Job 3: a login stores the session in the statics, SP and the account store. */
    @Test
    public void loginStoresSession() {
        // The server's data for this account gives user id 10002 and the role agent, which the
        // asserts below expect.
        AppDriver.login("xingchen", "888888");
        assertEquals("xingchen", MyApplication.userName);
        assertEquals("10002", MyApplication.userId);
        assertEquals("agent", MyApplication.role);
        assertFalse(MyApplication.token.isEmpty());
        assertEquals(MyApplication.token, SPUtils.getString(app(), "token", ""));
        assertEquals("xingchen", SPUtils.getString(app(), "account", ""));
        assertEquals("888888", SPUtils.getString(app(), "password", ""));
        // The login writes this key; the exit and refused-login tests below expect it to be
        // emptied again.
        assertEquals("1", SPUtils.getString(app(), "TER_NAME", ""));
        // The query uses the current locale's language, the same value these tests pass when
        // inserting, so the lookup and the insert agree.
        List<User> saved = savedAccounts();
        assertEquals(1, saved.size());
        assertEquals("xingchen", saved.get(0).getAccount());
        assertEquals("888888", saved.get(0).getPassword());
        assertEquals("10002", saved.get(0).getUserId());
        assertEquals("agent", saved.get(0).getRole());
    }

    /** Closing a screen clears its view models, and each one stops its worker threads. */
    @Test
    public void closedScreenStopsViewModelThreads() throws Exception {
        AppDriver.startServer();
        // With the guide marked as seen, the launcher routes to the login screen instead of the
        // guide.
        SPUtils.putBoolean(app(), "IS_RUN_YIN_DAO_PAGE", false);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, launch()).setup();
        // Both models are read by reflection before destroy, because the assertion has to run on
        // the same instances after the activity is gone.
        Object[] models = {field(login.get(), "mLoginViewModel"), field(login.get(), "mDeviceViewModel")};
        // Destroying the activity outside a configuration change clears its ViewModelStore, which
        // calls onCleared on each model.
        login.pause().stop().destroy();
        for (Object model : models) {
            // The message is the model's simple class name, so a failure names the model that kept
            // its pool running.
            assertTrue(model.getClass().getSimpleName(), ((ExecutorService) field(model, "mThreadPool")).isShutdown());
        }
        // These nine models have no activity here, so they are created in a private store that can
        // be cleared by hand.
        ViewModelStore store = new ViewModelStore();
        List<Object> all = new ArrayList<>();
        for (Class<? extends ViewModel> type : Arrays.asList(AgentListModel.class, DeviceManagerViewModel.class,
                DeviceinfoViewModel.class, FenceViewModel.class, ModifyPswViewModel.class, PlaybackDeviceViewModel.class,
                RouteCalendarViewModel.class, RouteViewModel.class, UpdateAppViewModel.class)) {
            // NewInstanceFactory needs a public no-argument constructor on each type; each class
            // gets its own key in the store, so nothing is replaced.
            all.add(new ViewModelProvider(store, new ViewModelProvider.NewInstanceFactory()).get(type));
        }
        // clear() calls onCleared on every model held by the store, which is what the loop below
        // checks.
        store.clear();
        for (Object model : all) {
            assertTrue(model.getClass().getSimpleName(), ((ExecutorService) field(model, "mThreadPool")).isShutdown());
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself, so the field has to be declared
        // there and not inherited; otherwise it throws and the test fails.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Job 4: the demo login opens the map without being remembered. */
    @Test
    public void demoLoginIsNotRemembered() {
        LoginActivity login = openLogin();
        // The link opens the map under the demo account without filling in the form.
        login.findViewById(R.id.tv_i_try_to_use).performClick();
        Intent main = AppDriver.nextStarted(20000);
        assertNotNull("the demo login opened nothing", main);
        assertEquals(MoreDeviceLocationActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("演示账号", MyApplication.userName);
        // Nothing may be stored in the account store, and the launch below must still open the
        // login screen with empty fields.
        assertTrue(savedAccounts().isEmpty());

        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity again = AppDriver.open(next);
        assertEquals("", text(again, R.id.et_account));
        assertEquals("", text(again, R.id.password));
    }

    /** Job 5: the saved-account popup lists the accounts, newest first; a row fills the form, its × deletes it. */
    @Test
    public void savedAccountsPopup() {
        AccountDao dao = new AccountDao(app());
        // Inserted directly through the store; xingchen goes in last, which makes it the newest.
        dao.insert("zhangsan", "123456", language(), "10001", "user");
        dao.insert("xingchen", "888888", language(), "10002", "agent");
        LoginActivity login = openLogin();
        // The form opens prefilled with the newest saved account.
        assertEquals("xingchen", text(login, R.id.et_account));

        login.findViewById(R.id.iv_pop).performClick();
        AppDriver.idle(500);
        // The popup lives in its own window, outside the activity's view tree, so it is searched
        // for among the window manager's views.
        ListView list = inWindows(login, ListView.class, v -> true);
        assertNotNull("no saved-account popup", list);
        assertEquals(2, list.getCount());
        // Newest comes first, so position 1 is zhangsan; a null convertView makes the adapter
        // build a fresh row.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("zhangsan", ((TextView) row.findViewById(R.id.tv_account)).getText().toString());
        list.performItemClick(row, 1, 1);
        assertEquals("zhangsan", text(login, R.id.et_account));
        assertEquals("123456", text(login, R.id.password));

        // The test keeps using the list found earlier, so the count check after the delete reads
        // that same ListView.
        login.findViewById(R.id.iv_pop).performClick();
        AppDriver.idle(500);
        // Row 0 is xingchen, the newest; its delete control removes it from both the list and the
        // store.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_delete).performClick();
        assertEquals("删除 xingchen 完成", AppDriver.toast());
        assertEquals(1, list.getCount());
        List<User> saved = savedAccounts();
        assertEquals(1, saved.size());
        assertEquals("zhangsan", saved.get(0).getAccount());
    }

    /** Job 6: the scanner's result becomes the account and clears the password. */
    @Test
    public void scanFillsAccount() {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        // The scan control starts CaptureActivity for a result; Robolectric records that instead
        // of launching it.
        login.findViewById(R.id.ll_scan).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        // The form is taken to be the first child of the content view, with the input at index 0
        // and the button at index 1; the test depends on that order.
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(IMEI);
        ((Button) form.getChildAt(1)).performClick();
        // Passes the capture screen's result code and intent back to the login screen, as the
        // system does when a started-for-result screen finishes.
        shadowOf(login).receiveResult(started.intent, shadowOf(capture).getResultCode(),
                shadowOf(capture).getResultIntent());

        assertEquals(IMEI, text(login, R.id.et_account));
        assertEquals("", text(login, R.id.password));
    }

    /** Job 7: a 15-digit number in the clipboard is offered under the account field; a tap fills it in. */
    @Test
    public void clipboardNumberOffered() {
        // Set before the screen opens, because that is when the screen reads the clipboard.
        clip(IMEI);
        LoginActivity login = openLogin();
        TextView tip = login.findViewById(R.id.tv_tip_for_imei);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The tip shows the number after a fixed prefix; tapping it copies the number into the
        // account field and hides the tip.
        assertEquals("是否登录IMEI：" + IMEI, tip.getText().toString());
        tip.performClick();
        assertEquals(IMEI, text(login, R.id.et_account));
        assertEquals(View.GONE, tip.getVisibility());
    }

    /**
     * Job 8: add account from the main screen: empty fields and cancel leave things as they were; the clipboard
     * number is offered; a login with a new account returns to the map with that account's devices.
     */
    @Test
    public void addAccountFromMap() {
        MoreDeviceLocationActivity main = AppDriver.login("zhangsan", "123456");
        AppDriver.until(() -> !mapTerIds(main).isEmpty(), 20000, "zhangsan's devices");
        // A snapshot of zhangsan's devices, compared with the markers after the cancelled add.
        Set<Integer> before = mapTerIds(main);

        AddAccountActivity add = openAddAccount(main);
        add.findViewById(R.id.btn_login).performClick();
        // Pressing login with both fields empty gives this toast and starts nothing.
        assertEquals("账号或密码不能为空", AppDriver.toast());
        add.findViewById(R.id.tv_clear_msg).performClick();
        assertTrue(add.isFinishing());
        // The cancel only finishes the screen; a 100 ms wait confirms that no intent was started.
        assertNull(AppDriver.nextStarted(100));
        // A null intent stands for Back, so only the restart, start and resume callbacks run on
        // the map screen.
        returnTo(main, null);
        // Leaves time for any reload the return might trigger before the markers and user are
        // compared.
        AppDriver.idle(3000);
        assertEquals("zhangsan", MyApplication.userName);
        assertEquals(before, mapTerIds(main));

        clip(IMEI);
        add = openAddAccount(main);
        // The clipboard tip appears shortly after opening, in a separate window, so the test idles
        // and then searches the windows for text ending with the number.
        AppDriver.idle(600);
        TextView tip = inWindows(add, TextView.class, v -> v.getText().toString().endsWith(IMEI));
        assertNotNull("no clipboard tip", tip);
        assertEquals("是否添加设备：" + IMEI, tip.getText().toString());
        tip.performClick();
        assertEquals(IMEI, text(add, R.id.et_account));

        ((EditText) add.findViewById(R.id.et_account)).setText("xingchen");
        ((EditText) add.findViewById(R.id.et_psw)).setText("888888");
        add.findViewById(R.id.btn_login).performClick();
        // A successful added login starts the map screen again instead of finishing back to it.
        Intent back = AppDriver.nextStarted(20000);
        assertNotNull("the added login did not return to the map", back);
        assertEquals(MoreDeviceLocationActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(add.isFinishing());
        // The intent is delivered through onNewIntent before restart, the way a single-task screen
        // receives it.
        returnTo(main, back);
        // The devices the server returns for xingchen.
        Set<Integer> xingchen = new TreeSet<>(Arrays.asList(1001, 1002, 1007, 1008));
        AppDriver.until(() -> mapTerIds(main).equals(xingchen), 20000, "xingchen's devices on the map");
        assertEquals("xingchen", MyApplication.userName);
        // Both accounts that logged in are now saved.
        assertEquals(2, savedAccounts().size());
    }

    /** Job 9: long-press on the user icon, pick another saved account: it logs in and the map reloads. */
    @Test
    public void switchAccount() {
        // Saved before the login, so the switch dialog has a second account to offer.
        new AccountDao(app()).insert("xingchen", "888888", language(), "10002", "agent");
        MoreDeviceLocationActivity main = AppDriver.login("zhangsan", "123456");
        AppDriver.until(() -> !mapTerIds(main).isEmpty(), 20000, "zhangsan's devices");

        main.findViewById(R.id.iv_mine).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView accounts = dialog.findViewById(R.id.lv_more_device_account);
        // Two accounts are saved at this point, yet the list shows one, so it leaves out the
        // account currently logged in.
        assertEquals(1, accounts.getCount());
        accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);

        Set<Integer> xingchen = new TreeSet<>(Arrays.asList(1001, 1002, 1007, 1008));
        AppDriver.until(() -> mapTerIds(main).equals(xingchen), 20000, "xingchen's devices on the map");
        assertEquals("xingchen", MyApplication.userName);
        assertEquals("xingchen", SPUtils.getString(app(), "account", ""));
        assertEquals("xingchen", text(main, R.id.tv_left_sidebar_user_account));
    }

    /** Job 10: exit clears the session, stops the services and opens the login screen, prefilled. */
    @Test
    public void exitOpensPrefilledLogin() {
        MoreDeviceLocationActivity main = AppDriver.login("zhangsan", "123456");
        // Discards the map start left over from the login, so the next started intent is the one
        // the exit causes.
        drain();
        main.findViewById(R.id.rl_left_sidebar_exit).performClick();
        Intent next = AppDriver.nextStarted(1000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // A default of "x" makes a missing key fail; getting "" proves the exit stored an empty
        // value.
        assertEquals("", SPUtils.getString(app(), "TER_NAME", "x"));
        assertEquals(0, MyApplication.terId);
        assertFalse(PollGetService.isRun);
        List<String> stopped = new ArrayList<>();
        Intent s;
        // Robolectric queues each stopped service; the loop empties that queue into names.
        while ((s = shadowOf(app()).getNextStoppedService()) != null) {
            stopped.add(s.getComponent().getShortClassName());
        }
        // Short class names are given relative to the package, which is why they start with a dot.
        assertTrue(stopped.toString(), stopped.contains(".service.PollGetService"));
        assertTrue(stopped.toString(), stopped.contains(".service.DaemonService"));

        LoginActivity login = AppDriver.open(next);
        // A finishing login screen would mean it logged in on its own with the prefilled account.
        assertFalse("the login screen logged in by itself", login.isFinishing());
        assertEquals("zhangsan", text(login, R.id.et_account));
        assertEquals("123456", text(login, R.id.password));
    }

    /** Job 11: a remembered login the server refuses shows DialogLoginError; its confirm logs out. */
    @Test
    public void refusedAutoLoginShowsDialogThatLogsOut() {
        SPUtils.putBoolean(app(), "IS_RUN_YIN_DAO_PAGE", false);
        SPUtils.putString(app(), "account", "zhangsan");
        // A password the server rejects, stored as if it had been remembered.
        SPUtils.putString(app(), "password", "changed-elsewhere");
        SPUtils.putString(app(), "TER_NAME", "1");
        AppDriver.startServer();
        Intent next = launch();
        // The launcher trusts the stored account and goes to the map, where the login is refused.
        assertEquals(MoreDeviceLocationActivity.class.getName(), next.getComponent().getClassName());
        AppDriver.open(next);
        AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000, "the login error dialog");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("身份验证失败，请重新登录", text(dialog, R.id.tv_text));
        // Clears earlier started intents, so the one read after the confirm click comes from the
        // dialog.
        drain();
        dialog.findViewById(R.id.tv_dialog).performClick();
        assertFalse("the dialog stayed on screen", dialog.isShowing());
        Intent login = AppDriver.nextStarted(1000);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The logout empties this key just as the exit does.
        assertEquals("", SPUtils.getString(app(), "TER_NAME", "x"));
    }

    // ---------------------------------------------------------------- error paths

    /** Empty fields give their toasts and send nothing; a wrong password gives the error toast and stays. */
    @Test
    public void loginFormErrors() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.sign_in_button).performClick();
        // With both fields empty, the account check comes first.
        assertEquals("请输入账号", AppDriver.toast());
        ((EditText) login.findViewById(R.id.et_account)).setText("zhangsan");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals("请输入密码", AppDriver.toast());
        ((EditText) login.findViewById(R.id.et_account)).setText("");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals("请输入账号", AppDriver.toast());
        // None of the three empty-field cases reaches the server or opens anything within 300 ms.
        assertNull(AppDriver.nextStarted(300));

        ((EditText) login.findViewById(R.id.et_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.password)).setText("654321");
        login.findViewById(R.id.sign_in_button).performClick();
        // The wrong password is sent; the toast appears once the server's answer arrives.
        AppDriver.until(() -> "账号或密码错误".equals(AppDriver.toast()), 20000, "the wrong-password toast");
        assertNull(AppDriver.nextStarted(300));
        assertFalse(login.isFinishing());
        // A failed login saves no account.
        assertTrue(savedAccounts().isEmpty());
    }

    /** With the server down a login reports api_address_fail. */
    @Test
    public void loginWithServerDown() {
        LoginActivity login = openLogin();
        // Stopped only after the login screen is open, so the launcher path itself ran with the
        // server up.
        AppDriver.stopServer();
        try {
            ((EditText) login.findViewById(R.id.et_account)).setText("zhangsan");
            ((EditText) login.findViewById(R.id.password)).setText("123456");
            login.findViewById(R.id.sign_in_button).performClick();
            AppDriver.until(() -> "服务器连接失败".equals(AppDriver.toast()), 30000, "the server-down toast");
            assertNull(AppDriver.nextStarted(300));
            assertFalse(login.isFinishing());
        } finally {
            // Restarts the server even when an assertion fails.
            AppDriver.startServer();
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String language() {
        // The locale's language is the extra key that AccountDao takes on insert and on read.
        return app().getResources().getConfiguration().locale.getLanguage();
    }

    private static List<User> savedAccounts() {
        return new AccountDao(app()).getAllAccount(language());
    }

    /** Forgets the activities started so far (e.g. by the screen a test left behind). */
    private static void drain() {
        // Each call removes one recorded start; the loop runs until the queue is empty.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    private static Intent launch() {
        drain();
        // The same intent a home-screen tap would send, so the app's own routing decides the next
        // screen.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        AppDriver.open(launcher);
        // Returns the screen the launcher starts within 3000 ms and fails the test if there is
        // none.
        Intent next = AppDriver.nextStarted(3000);
        assertNotNull("the launcher opened nothing", next);
        return next;
    }

    /** The login screen as the launcher opens it once the guide was seen. */
    private static LoginActivity openLogin() {
        // The server is started and the guide marked as seen before launching, so the route ends
        // on the login screen.
        AppDriver.startServer();
        SPUtils.putBoolean(app(), "IS_RUN_YIN_DAO_PAGE", false);
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return AppDriver.open(next);
    }

    /** Long-press on the user icon, then "add account": the AddAccountActivity it starts. */
    private static AddAccountActivity openAddAccount(MoreDeviceLocationActivity main) {
        // Clears old starts, so the intent read below is the one the dialog's add-account entry
        // causes.
        drain();
        main.findViewById(R.id.iv_mine).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.more_device_add_account).performClick();
        Intent intent = AppDriver.nextStarted(1000);
        assertEquals(AddAccountActivity.class.getName(), intent.getComponent().getClassName());
        Instrumentation instrumentation = new Instrumentation();
        // The map screen is paused and stopped by hand, so that the restart, start and resume in
        // returnTo follow a matching stop, as when a new screen covers it.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        return AppDriver.open(intent);
    }

    /** The single-task map screen brought back to the front (by {@code intent}, or by Back when null). */
    private static void returnTo(Activity main, Intent intent) {
        Instrumentation instrumentation = new Instrumentation();
        if (intent != null) {
            // A new intent is delivered before the screen restarts, matching the order a
            // single-task activity sees.
            instrumentation.callActivityOnNewIntent(main, intent);
        }
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
    }

    /**
     * Puts plain text on the primary clip, where the login and add-account screens look for a
     * number.
     */
    private static void clip(String text) {
        ((ClipboardManager) app().getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("copied", text));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The devices the main screen shows as markers on its map. */
    private static Set<Integer> mapTerIds(Activity main) {
        // A TreeSet lets the comparison with the expected sets ignore the order in which markers
        // were added.
        Set<Integer> ids = new TreeSet<>();
        MapView mapView = find(main.getWindow().getDecorView(), MapView.class, v -> true);
        for (Overlay overlay : mapView.getMap().getOverlays()) {
            // Only Markers count, and only those whose extra bundle holds a MoreDeviceListEntity;
            // other overlays are skipped.
            Bundle extra = overlay instanceof Marker ? ((Marker) overlay).getExtraInfo() : null;
            Object entity = extra == null ? null : extra.getSerializable("MoreDeviceListEntity");
            if (entity instanceof MoreDeviceListEntity) {
                ids.add(((MoreDeviceListEntity) entity).TerId);
            }
        }
        return ids;
    }

    /** A view in one of the windows the activity's window manager shows (popups, dialogs). */
    private static <T extends View> T inWindows(Activity activity, Class<T> type, Predicate<T> test) {
        // The Robolectric shadow of the window manager lists every root view added to it,
        // including popups and dialogs.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            // Roots are searched in the order they were added, and the first match wins.
            T found = find(root, type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        // The type is checked before the cast, so the predicate only sees views of the requested
        // type.
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        // Depth-first in child order: the view itself is tested before its children, and the first
        // match down any branch is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
