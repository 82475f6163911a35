package com.bj.jhwlkj.ytzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.bj.jhwlkj.ytzc.activity.main.devicemanager.DeviceInfoActivity;
import com.bj.jhwlkj.ytzc.activity.main.devicemanager.DeviceInfoEditActivity;
import com.bj.jhwlkj.ytzc.activity.main.devicemanager.DeviceManagerActivity;
import com.bj.jhwlkj.ytzc.activity.main.maplocationabout.NavigationActivity;
import com.bj.jhwlkj.ytzc.activity.main.modifypassword.ModifyPasswordActivity;
import com.bj.jhwlkj.ytzc.activity.main.moredevicelocation.MoreDeviceLocationActivity;
import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.entity.MainBottomSheetButtonEntity;
import com.bj.jhwlkj.ytzc.util.HttpUtil;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.bj.jhwlkj.ytzc.util.Tools;
import com.bj.jhwlkj.ytzc.viewmodel.DeviceinfoViewModel;
import com.bj.jhwlkj.ytzc.viewmodel.ModifyPswViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device info and its edit page, the device command screen, the password change and the navigation
 * screen, each opened as a user does from the main map screen of a logged-in account.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoCommandsTest {

    private static final long WAIT = 20000;

    /** The main screen asks for these before it loads the devices. */
    @Before
    public void newProcess() {
        AppDriver.newProcess();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void deviceInfoShowsTheTwelveFields() {
        DeviceInfoActivity info = openFromSheet(1001, "device_info");
        AppDriver.until(() -> text(info, R.id.device_info_imei).length() > 0, WAIT, "device detail");
        assertEquals("358661070010012", text(info, R.id.device_info_imei));
        assertEquals("VK-G1", text(info, R.id.device_info_device_type));
        assertEquals("14701001001", text(info, R.id.device_info_device_traffic_card));
        assertEquals("张伟", text(info, R.id.device_info_user_name));
        assertEquals("13901010001", text(info, R.id.device_info_user_connect_phone_num));
        assertEquals("京A3F218", text(info, R.id.device_info_plate_num));
        assertEquals("2025-03-15 00:00:00", text(info, R.id.device_info_plate_install_time));
        assertEquals("2024-11-02 00:00:00", text(info, R.id.device_info_plate_buy_time));
        assertEquals("2025-03-15 10:20:00", text(info, R.id.device_info_plate_turn_on_time));
        assertEquals("2028-03-15 00:00:00", text(info, R.id.device_info_plate_service_due));
        assertEquals("公司商务车", text(info, R.id.device_info_plate_remarks));
        assertEquals("京A·3F218", text(info, R.id.device_info_device_name));
    }

    /** Rename and other fields: ter/put, then ter/putcar; the info screen and the server then show them. */
    @Test
    public void editSavesNameAndDetails() {
        DeviceInfoActivity info = openFromSheet(1003, "device_info");
        AppDriver.until(() -> text(info, R.id.device_info_imei).length() > 0, WAIT, "device detail");
        String oldName = text(info, R.id.device_info_device_name);
        String newName = oldName.equals("测试改名03") ? "测试改名03b" : "测试改名03";
        try {
            DeviceInfoEditActivity edit = openEdit(info);
            ((EditText) edit.findViewById(R.id.device_info_device_name)).setText(newName);
            ((EditText) edit.findViewById(R.id.device_info_plate_num)).setText("京A00001");
            // the install time is picked with the date picker: only the date is kept
            edit.findViewById(R.id.device_info_plate_install_time).performClick();
            AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(picker.isShowing());
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppDriver.idle(100);
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            assertEquals(today, text(edit, R.id.device_info_plate_install_time));

            save(edit);
            AppDriver.until(edit::isFinishing, WAIT, "the edit page to close");
            assertEquals(getS(R.string.device_info_success), lastToast());
            assertEquals(303, shadowOf(edit).getResultCode());
            shadowOf(info).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            assertEquals(newName, text(info, R.id.device_info_device_name));
            assertEquals("京A00001", text(info, R.id.device_info_plate_num));
            assertEquals(today, text(info, R.id.device_info_plate_install_time));

            // the server keeps them
            DeviceInfoActivity again = AppDriver.open(info.getIntent());
            AppDriver.until(() -> text(again, R.id.device_info_imei).length() > 0, WAIT, "device detail");
            assertEquals(newName, text(again, R.id.device_info_device_name));
            assertEquals("京A00001", text(again, R.id.device_info_plate_num));
            assertEquals(today + " 00:00:00", text(again, R.id.device_info_plate_install_time));
        } finally {
            // the device as it was, for other tests
            String account = "\"account\":\"zhangsan\",\"password\":\"" + md5("123456") + "\"";
            post("ter/put", "{" + account + ",\"TerId\":1003,\"TerName\":\"" + oldName + "\"}");
            post("ter/putcar", "{" + account + ",\"model\":{\"TerId\":1003,\"Contact\":\"张三\",\"Tel\":\"13901010003\","
                    + "\"PlateNo\":\"京A5M771\",\"BuyTime\":\"2025-05-01 00:00:00\",\"Remark\":\"家用\"}}");
        }
    }

    @Test
    public void commandsSwitchesOrdersAndSettings() {
        DeviceManagerActivity screen = openFromSheet(1003, "order_text");
        ListView onoff = screen.findViewById(R.id.lv_device_manager_onoff);
        ListView orders = screen.findViewById(R.id.lv_device_manager_order);
        ListView settings = screen.findViewById(R.id.lv_device_manager_setting);
        AppDriver.until(() -> onoff.getAdapter() != null, WAIT, "the command lists");
        assertEquals(5, onoff.getAdapter().getCount());
        assertEquals(4, orders.getAdapter().getCount());
        assertEquals(3, settings.getAdapter().getCount());

        // a switch sends at once; the server's Msg is toasted and the switch keeps its new state
        CheckBox vibration = row(onoff, "震动报警").findViewById(R.id.cb_onoff);
        boolean was = vibration.isChecked();
        ShadowToast.reset();
        vibration.performClick();
        AppDriver.until(() -> !lastToast().isEmpty(), WAIT, "the switch reply");
        assertEquals("指令发送成功", lastToast());
        assertEquals(!was, row(onoff, "震动报警").<CheckBox>findViewById(R.id.cb_onoff).isChecked());
        // and back, so the device is as it was
        ShadowToast.reset();
        row(onoff, "震动报警").findViewById(R.id.cb_onoff).performClick();
        AppDriver.until(() -> !lastToast().isEmpty(), WAIT, "the switch reply");
        assertEquals(was, row(onoff, "震动报警").<CheckBox>findViewById(R.id.cb_onoff).isChecked());

        // 断油电 asks first; cancel undoes the toggle
        CheckBox cut = row(onoff, "断油电").findViewById(R.id.cb_onoff);
        boolean cutWas = cut.isChecked();
        cut.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals("断油电后车辆将无法启动，请确认车辆已停稳后再执行。", text(ask.findViewById(R.id.tv_help)));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(100);
        assertEquals(cutWas, cut.isChecked());
        // and so does closing it with Back
        cut.performClick();
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        AppDriver.idle(100);
        assertEquals(cutWas, cut.isChecked());

        // a query: send it, and its dialog then shows the device's answer
        row(orders, "查询位置").findViewById(R.id.btn_order).performClick();
        AlertDialog query = ShadowAlertDialog.getLatestAlertDialog();
        ShadowToast.reset();
        query.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.until(() -> !lastToast().isEmpty(), WAIT, "the query reply");
        assertEquals("查询成功", lastToast());
        AppDriver.idle(600);
        row(orders, "查询位置").findViewById(R.id.btn_order).performClick();
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("查询位置", shadowOf(answer).getTitle().toString());
        AppDriver.until(() -> text(answer.findViewById(android.R.id.message)).startsWith("位置："), WAIT, "the query answer");
        answer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // a setting: its dialog shows the value; the accepted value is kept
        AppDriver.idle(600);
        row(settings, "上传间隔").findViewById(R.id.btn_order).performClick();
        AlertDialog set = ShadowAlertDialog.getLatestAlertDialog();
        EditText value = set.findViewById(R.id.et_msg);
        String next = "45".equals(value.getText().toString()) ? "50" : "45";
        value.setText(next);
        ShadowToast.reset();
        set.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.until(() -> !lastToast().isEmpty(), WAIT, "the setting reply");
        assertEquals("设置成功", lastToast());
        AppDriver.idle(600);
        row(settings, "上传间隔").findViewById(R.id.btn_order).performClick();
        assertEquals(next, text(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_msg)));
    }

    @Test
    public void passwordChangeIsStoredAndSentAfterwards() {
        MoreDeviceLocationActivity main = AppDriver.login("zhangsan", "123456");
        try {
            main.findViewById(R.id.rl_left_sidebar_psw).performClick();
            Intent intent = AppDriver.nextStarted(3000);
            assertEquals(ModifyPasswordActivity.class.getName(), intent.getComponent().getClassName());
            ModifyPasswordActivity screen = AppDriver.open(intent);

            // empty: toast, nothing sent
            screen.findViewById(R.id.btn_modify_psw_submit).performClick();
            assertEquals(getS(R.string.screens_psw_not_null), lastToast());

            changePassword(screen, "654321");
            assertTrue(screen.isFinishing());
            assertEquals("密码修改成功", lastToast());
            assertEquals("654321", MyApplication.passWord);
            assertEquals("654321", SPUtils.getString(screen, "password", ""));

            // a second change sends the stored (new) password as the old one
            ModifyPasswordActivity back = AppDriver.open(intent);
            changePassword(back, "123456");
            assertTrue(back.isFinishing());
            assertEquals("123456", MyApplication.passWord);
        } finally {
            post("userinfo/putpassword", "{\"Account\":\"zhangsan\",\"OldPassword\":\"654321\","
                    + "\"NewPassword\":\"123456\",\"ConfirmPassword\":\"123456\"}");
        }
    }

    @Test
    public void navigationDrawsTheLineAndHandsTheTripToTheMapApp() {
        NavigationActivity screen = openFromSheet(1001, "goto_tracking");
        BaiduMap map = AppDriver.map(screen.findViewById(R.id.rl_navigation_map));
        AppDriver.until(() -> line(map) != null, WAIT, "the line from the phone to the device");
        Polyline line = line(map);
        assertEquals(2, line.getPoints().size());
        LatLng phone = line.getPoints().get(0);
        LatLng car = line.getPoints().get(1);
        assertEquals(39.915, phone.latitude, 1e-6);
        assertEquals(116.404, phone.longitude, 1e-6);

        PackageInfo mapApp = new PackageInfo();
        mapApp.packageName = "com.baidu.BaiduMap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mapApp);
        String[] modes = {"walking", "transit", "driving"};
        int[] buttons = {R.id.btn_navigation_walk, R.id.btn_navigation_transit, R.id.btn_navigation_drive};
        for (int i = 0; i < 3; i++) {
            screen.findViewById(buttons[i]).performClick();
            Intent trip = AppDriver.nextStarted(3000);
            assertNotNull(modes[i], trip);
            assertEquals(Intent.ACTION_VIEW, trip.getAction());
            assertEquals(modes[i], trip.getData().getQueryParameter("mode"));
            assertEquals(car.latitude + "," + car.longitude, trip.getData().getQueryParameter("destination"));
        }
    }

    // ---------------------------------------------------------------- branches

    /** An unchanged name sends only ter/putcar; a rename the server refuses toasts its Msg and stays. */
    @Test
    public void editUnchangedNameSendsOnlyCarAndRefusedRenameStays() {
        DeviceInfoActivity info = openFromSheet(1001, "device_info");
        AppDriver.until(() -> text(info, R.id.device_info_imei).length() > 0, WAIT, "device detail");

        DeviceInfoEditActivity edit = openEdit(info);
        DeviceinfoViewModel vm = ViewModelProviders.of(edit).get(DeviceinfoViewModel.class);
        save(edit);
        AppDriver.until(edit::isFinishing, WAIT, "the edit page to close");
        assertEquals(getS(R.string.device_info_success), lastToast());
        assertNull("no rename was sent", vm.postDeviceNameResult.getValue());

        DeviceInfoEditActivity refused = openEdit(info);
        DeviceinfoViewModel vm2 = ViewModelProviders.of(refused).get(DeviceinfoViewModel.class);
        ((EditText) refused.findViewById(R.id.device_info_device_name)).setText("一二三四五六七八九十一二三四五六七八九十一");
        int spinners = AppDriver.loadingShown();
        save(refused);
        AppDriver.until(() -> vm2.postDeviceNameResult.getValue() != null, WAIT, "the rename reply");
        assertEquals("设备名称应为1-20个字", lastToast());
        AppDriver.idle(500);
        assertFalse(refused.isFinishing());
        assertEquals("the save's loading spinner is gone", spinners, AppDriver.loadingShown());
        assertNull("nothing else was sent", vm2.postDeviceOtherInfoResult.getValue());
    }

    /** A save answered with an empty body is a failed save: the spinner goes and the page stays. */
    @Test
    public void editAnsweredEmptyStaysOpen() {
        DeviceInfoActivity info = openFromSheet(1001, "device_info");
        AppDriver.until(() -> text(info, R.id.device_info_imei).length() > 0, WAIT, "device detail");
        DeviceInfoEditActivity edit = openEdit(info);
        DeviceinfoViewModel vm = ViewModelProviders.of(edit).get(DeviceinfoViewModel.class);
        int spinners = AppDriver.loadingShown();
        withEmptyReplies(() -> {
            save(edit);
            AppDriver.until(() -> vm.postDeviceOtherInfoResult.getValue() != null, WAIT, "the save's reply");
            ((EditText) edit.findViewById(R.id.device_info_device_name)).setText("测试改名01");
            save(edit);
            AppDriver.until(() -> vm.postDeviceNameResult.getValue() != null, WAIT, "the rename's reply");
        });
        AppDriver.idle(500);
        assertFalse(edit.isFinishing());
        assertEquals("the save's loading spinner is gone", spinners, AppDriver.loadingShown());
    }

    /** A command answered with an empty body: the no-network toast, and the switch stays as it was. */
    @Test
    public void commandAnsweredEmptyToastsAndKeepsValue() {
        DeviceManagerActivity screen = openFromSheet(1001, "order_text");
        ListView onoff = screen.findViewById(R.id.lv_device_manager_onoff);
        AppDriver.until(() -> onoff.getAdapter() != null, WAIT, "the command lists");
        boolean was = row(onoff, "震动报警").<CheckBox>findViewById(R.id.cb_onoff).isChecked();
        withEmptyReplies(() -> {
            ShadowToast.reset();
            row(onoff, "震动报警").findViewById(R.id.cb_onoff).performClick();
            AppDriver.until(() -> !lastToast().isEmpty(), WAIT, "the switch reply");
        });
        assertEquals(getS(R.string.disconnectnet), lastToast());
        AppDriver.idle(300);
        assertEquals(was, row(onoff, "震动报警").<CheckBox>findViewById(R.id.cb_onoff).isChecked());
    }

    /** A value the device does not accept: the server's Msg is toasted and the value stays. */
    @Test
    public void refusedCommandToastsMsgAndKeepsValue() {
        DeviceManagerActivity screen = openFromSheet(1001, "order_text");
        ListView settings = screen.findViewById(R.id.lv_device_manager_setting);
        AppDriver.until(() -> settings.getAdapter() != null, WAIT, "the command lists");
        row(settings, "超速阈值").findViewById(R.id.btn_order).performClick();
        AlertDialog set = ShadowAlertDialog.getLatestAlertDialog();
        EditText value = set.findViewById(R.id.et_msg);
        String before = value.getText().toString();
        value.setText("500");
        ShadowToast.reset();
        set.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.until(() -> !lastToast().isEmpty(), WAIT, "the setting reply");
        assertEquals("超速阈值应为20-220km/h", lastToast());
        AppDriver.idle(600);
        row(settings, "超速阈值").findViewById(R.id.btn_order).performClick();
        assertEquals(before, text(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_msg)));
    }

    /** Passwords that differ are stopped on the phone; a stale old password is refused by the server. */
    @Test
    public void passwordMismatchAndWrongOldPasswordAreRefused() {
        MoreDeviceLocationActivity main = AppDriver.login("zhangsan", "123456");
        main.findViewById(R.id.rl_left_sidebar_psw).performClick();
        Intent intent = AppDriver.nextStarted(3000);
        ModifyPasswordActivity screen = AppDriver.open(intent);
        ModifyPswViewModel vm = ViewModelProviders.of(screen).get(ModifyPswViewModel.class);

        ((EditText) screen.findViewById(R.id.et_modify_psw_new)).setText("654321");
        ((EditText) screen.findViewById(R.id.et_modify_psw_confirm)).setText("654320");
        screen.findViewById(R.id.btn_modify_psw_submit).performClick();
        assertEquals(getS(R.string.screens_psw_not_same), lastToast());
        AppDriver.idle(500);
        assertNull("nothing was sent", vm.postModifyPswResult.getValue());

        // the password was changed meanwhile on another phone
        post("userinfo/putpassword", "{\"Account\":\"zhangsan\",\"OldPassword\":\"123456\","
                + "\"NewPassword\":\"111111\",\"ConfirmPassword\":\"111111\"}");
        try {
            ((EditText) screen.findViewById(R.id.et_modify_psw_confirm)).setText("654321");
            screen.findViewById(R.id.btn_modify_psw_submit).performClick();
            AppDriver.until(() -> vm.postModifyPswResult.getValue() != null, WAIT, "the password reply");
            assertEquals("原密码错误", lastToast());
            assertFalse(screen.isFinishing());
            assertEquals("123456", MyApplication.passWord);
        } finally {
            post("userinfo/putpassword", "{\"Account\":\"zhangsan\",\"OldPassword\":\"111111\","
                    + "\"NewPassword\":\"123456\",\"ConfirmPassword\":\"123456\"}");
        }
    }

    /** The command lists are sized by Tools; its grid branch counts each row once, the last partial one too. */
    @Test
    public void gridHeightCountsRowsNotItems() {
        GridView grid = new GridView(RuntimeEnvironment.getApplication());
        grid.setLayoutParams(new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        grid.setNumColumns(3);
        grid.setVerticalSpacing(10);
        grid.setAdapter(new ArrayAdapter<String>(grid.getContext(), 0, new String[7]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = new View(getContext());
                item.setMinimumHeight(100);
                return item;
            }
        });
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
        Tools.setListOrGridViewHeightBasedOnChildren(grid);
        // 7 items in 3 columns: 3 rows of 100 px and 2 gaps of 10 px
        assertEquals(320, grid.getLayoutParams().height);
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in as zhangsan, taps the device's marker on the main map and then a button of its sheet. */
    private static <T extends Activity> T openFromSheet(int terId, String identifier) {
        MoreDeviceLocationActivity main = AppDriver.login("zhangsan", "123456");
        BaiduMap map = AppDriver.map(main.findViewById(R.id.rl_parent));
        AppDriver.until(() -> AppDriver.marker(map, terId) != null, WAIT, "the marker of " + terId);
        map.performMarkerClick(AppDriver.marker(map, terId));
        AppDriver.idle(300);
        View button = sheetButton(main.findViewById(R.id.ll_bottom_sheet_bottom_layout), identifier);
        assertNotNull(identifier, button);
        button.performClick();
        Intent intent = AppDriver.nextStarted(3000);
        assertNotNull(intent);
        assertEquals(terId, intent.getIntExtra("terId", -1));
        return AppDriver.open(intent);
    }

    private static DeviceInfoEditActivity openEdit(DeviceInfoActivity info) {
        info.findViewById(R.id.tv_clear_msg).performClick();
        Intent intent = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(DeviceInfoEditActivity.class.getName(), intent.getComponent().getClassName());
        return AppDriver.open(intent);
    }

    private static void save(DeviceInfoEditActivity edit) {
        ShadowToast.reset();
        edit.findViewById(R.id.tv_clear_msg).performClick();
    }

    private static void changePassword(ModifyPasswordActivity screen, String password) {
        ((EditText) screen.findViewById(R.id.et_modify_psw_new)).setText(password);
        ((EditText) screen.findViewById(R.id.et_modify_psw_confirm)).setText(password);
        ShadowToast.reset();
        screen.findViewById(R.id.btn_modify_psw_submit).performClick();
        AppDriver.until(() -> !lastToast().isEmpty(), WAIT, "the password reply");
    }

    private static Polyline line(BaiduMap map) {
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Polyline) {
                return (Polyline) o;
            }
        }
        return null;
    }

    private static View sheetButton(View view, String identifier) {
        if (view.getTag() instanceof MainBottomSheetButtonEntity
                && identifier.equals(((MainBottomSheetButtonEntity) view.getTag()).getIdentifier())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = sheetButton(((ViewGroup) view).getChildAt(i), identifier);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown row of a command list whose description is {@code desc}. */
    private static View row(ListView list, String desc) {
        AppDriver.until(() -> list.getChildCount() == list.getAdapter().getCount(), WAIT, "rows laid out");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (desc.equals(text(row.findViewById(R.id.tv_desc)))) {
                return row;
            }
        }
        throw new AssertionError("no row " + desc);
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        CharSequence s = ((TextView) view).getText();
        return s == null ? "" : s.toString();
    }

    private static String getS(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String lastToast() {
        String toast = AppDriver.toast();
        return toast == null ? "" : toast;
    }

    /** Runs {@code step} while the app's API address points at a server that answers with an empty body. */
    private static void withEmptyReplies(Runnable step) {
        HttpServer empty;
        try {
            empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        empty.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        String api = HttpUtil.baseUrl;
        HttpUtil.baseUrl = "http://127.0.0.1:" + empty.getAddress().getPort() + "/api/";
        try {
            step.run();
        } finally {
            HttpUtil.baseUrl = api;
            empty.stop(0);
        }
    }

    /** Sets server state straight through the stand-in's API (as another phone would). */
    private static void post(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/api/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            c.getInputStream().readAllBytes();
            c.disconnect();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String md5(String s) {
        return com.bj.jhwlkj.ytzc.util.Md5Utils.encode(s);
    }
}
