package com.bj.jhwlkj.ytzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bj.jhwlkj.ytzc.activity.LoginActivity;
import com.bj.jhwlkj.ytzc.activity.devicelist.DeviceSearchActivity;
import com.bj.jhwlkj.ytzc.activity.devicelist.DevicelistActivity;
import com.bj.jhwlkj.ytzc.activity.main.FragmentContentActivity;
import com.bj.jhwlkj.ytzc.activity.main.aboutus.AboutActivity;
import com.bj.jhwlkj.ytzc.activity.main.alertmsg.MainPollGetMsgCenterFragment;
import com.bj.jhwlkj.ytzc.activity.main.alertmsg.msgset.MsgSettingActivity;
import com.bj.jhwlkj.ytzc.activity.main.devicemanager.DeviceInfoActivity;
import com.bj.jhwlkj.ytzc.activity.main.devicemanager.DeviceManagerActivity;
import com.bj.jhwlkj.ytzc.activity.main.maplocationabout.NavigationActivity;
import com.bj.jhwlkj.ytzc.activity.main.maplocationabout.PlaybackActivity;
import com.bj.jhwlkj.ytzc.activity.main.maplocationabout.RealtimeTrajectoryActivity;
import com.bj.jhwlkj.ytzc.activity.main.modifypassword.ModifyPasswordActivity;
import com.bj.jhwlkj.ytzc.activity.main.moredevicelocation.ChangeShowingDevicesActivity;
import com.bj.jhwlkj.ytzc.activity.main.moredevicelocation.MoreDeviceLocationActivity;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.entity.MoreDeviceListEntity;
import com.bj.jhwlkj.ytzc.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The main map screen as a login opens it, against the stand-in server: the devices on the map,
 * the selected device's sheet and its buttons, the map controls, the toolbar and drawer, the
 * first-run tips, the agent picker and the choice of devices shown on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMapTest {

    /** Each test is a new start of the app (see AppDriver.newProcess). */
    @Before
    public void newProcess() {
        AppDriver.newProcess();
    }

    // ---------------------------------------------------------------- helpers

    private static BaiduMap map(Activity a) {
        ViewGroup parent = a.findViewById(R.id.rl_parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof MapView) {
                return ((MapView) parent.getChildAt(i)).getMap();
            }
        }
        throw new AssertionError("no map in rl_parent");
    }

    /** The device markers drawn now, by TerId. */
    private static List<Marker> deviceMarkers(Activity a) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay o : map(a).getOverlays()) {
            if (o instanceof Marker && ((Marker) o).getExtraInfo() != null
                    && ((Marker) o).getExtraInfo().getSerializable("MoreDeviceListEntity") != null) {
                markers.add((Marker) o);
            }
        }
        return markers;
    }

    private static MoreDeviceListEntity entity(Marker m) {
        return (MoreDeviceListEntity) m.getExtraInfo().getSerializable("MoreDeviceListEntity");
    }

    private static Set<Integer> shownTerIds(Activity a) {
        Set<Integer> ids = new TreeSet<>();
        for (Marker m : deviceMarkers(a)) {
            ids.add(entity(m).TerId);
        }
        return ids;
    }

    private static void untilShown(Activity a, Set<Integer> terIds) {
        AppDriver.until(() -> shownTerIds(a).equals(terIds), 20000, "devices " + terIds + " on the map");
    }

    private static Set<Integer> ids(Integer... terIds) {
        return new TreeSet<>(java.util.Arrays.asList(terIds));
    }

    private static Marker marker(Activity a, int terId) {
        for (Marker m : deviceMarkers(a)) {
            if (entity(m).TerId == terId) {
                return m;
            }
        }
        throw new AssertionError("no marker for " + terId);
    }

    private static Circle fenceCircle(Activity a) {
        for (Overlay o : map(a).getOverlays()) {
            if (o instanceof Circle) {
                return (Circle) o;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(R.id.include_bottom_sheet_top_view).findViewById(id)).getText().toString();
    }

    private static View sheet(Activity a, int id) {
        return a.findViewById(R.id.include_bottom_sheet_top_view).findViewById(id);
    }

    /** Taps the device's marker and waits until its fence and lock state and an address are shown. */
    private static void select(MoreDeviceLocationActivity a, int terId) {
        map(a).performMarkerClick(marker(a, terId));
        AppDriver.until(() -> a.mSelectedEntity != null && a.mSelectedEntity.TerId == terId
                && a.mDeviceViewModel.getOneKeyFenceAndisLockedResult.getValue() != null
                && a.mDeviceViewModel.getOneKeyFenceAndisLockedResult.getValue().data.terId == terId
                && text(a, R.id.tv_address).length() > "地址：\u00a0".length(), 20000, "sheet of " + terId);
        // past the screen's 300 ms guard against double taps on markers
        AppDriver.idle(400);
    }

    /** Waits out the screen's 2 s guard against double taps (it reads the wall clock). */
    private static void pastDoubleTapGuard() {
        AppDriver.idle(2100);
    }

    private static String nextStartedClass() {
        Intent intent = AppDriver.nextStarted(3000);
        assertNotNull("no screen started", intent);
        return intent.getComponent().getClassName();
    }

    /** The grid button of the sheet with this title. */
    private static View gridButton(Activity a, String title) {
        ViewGroup grid = a.findViewById(R.id.ll_bottom_sheet_bottom_layout);
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View cell = row.getChildAt(c);
                if (cell instanceof ViewGroup && ((ViewGroup) cell).getChildCount() > 1
                        && title.equals(((TextView) ((ViewGroup) cell).getChildAt(1)).getText().toString())) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no grid button " + title);
    }

    /** Ticks or unticks the device on the "devices shown on the map" screen, back on the map. */
    private static void setShownOnMap(MoreDeviceLocationActivity a, int... terIdsToToggle) {
        a.findViewById(R.id.rl_choose_device).performClick();
        Intent intent = AppDriver.nextStarted(3000);
        assertEquals(ChangeShowingDevicesActivity.class.getName(), intent.getComponent().getClassName());
        ChangeShowingDevicesActivity choose = AppDriver.open(intent);
        ListView list = choose.findViewById(R.id.lv_screens_list);
        AppDriver.until(() -> list.getAdapter().getCount() > 0, 20000, "devices to choose from");
        for (int terId : terIdsToToggle) {
            int position = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((MoreDeviceListEntity) list.getAdapter().getItem(i)).TerId == terId) {
                    position = i;
                }
            }
            MoreDeviceListEntity entity = (MoreDeviceListEntity) list.getAdapter().getItem(position);
            boolean was = entity.getChecked();
            list.performItemClick(list.getChildAt(position), position, position);
            AppDriver.until(() -> ("1".equals(entity.Collection)) == !was, 20000, "saving " + terId);
        }
        choose.finish();
        // back on the map: it goes through onStop/onRestart/onStart/onResume as Android would
        android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(a);
        in.callActivityOnStop(a);
        in.callActivityOnRestart(a);
        in.callActivityOnStart(a);
        in.callActivityOnResume(a);
    }

    // ---------------------------------------------------------------- jobs

    /** Job 1: the devices chosen for the map, one marker each with its name, the camera on them; polled every 20 s. */
    @Test
    public void devicesOnMapAndPolled() {
        MoreDeviceLocationActivity a = AppDriver.login("zhangsan", "123456");
        untilShown(a, ids(1001, 1003));
        BaiduMap map = map(a);
        for (Marker m : deviceMarkers(a)) {
            MoreDeviceListEntity e = entity(m);
            assertEquals(new LatLng(e.BLatitude, e.BLongitude).toString(), m.getPosition().toString());
            assertEquals(e.TerId == 1001 ? "京A·3F218" : "京A·5M771", e.TerName);
            assertNotNull(m.getIcon());
        }
        // the camera fits both: each marker lies inside the map view
        View mapView = ((ViewGroup) a.findViewById(R.id.rl_parent)).getChildAt(0);
        for (int terId : new int[]{1001, 1003}) {
            android.graphics.Point p = map.getProjection().toScreenLocation(marker(a, terId).getPosition());
            assertTrue(p.x >= 0 && p.x <= mapView.getWidth() && p.y >= 0 && p.y <= mapView.getHeight());
        }
        assertEquals(View.GONE, a.findViewById(R.id.loading_progress).getVisibility());

        // the 20 s poll draws the markers anew
        Marker before = marker(a, 1001);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        AppDriver.until(() -> deviceMarkers(a).size() == 2 && marker(a, 1001) != before, 20000, "the poll");
    }

    /** Job 2: a marker tap fills the sheet; arrows step through the devices; the sheet expands, collapses and closes. */
    @Test
    public void selectDeviceShowsSheet() {
        MoreDeviceLocationActivity a = AppDriver.login("zhangsan", "123456");
        untilShown(a, ids(1001, 1003));
        select(a, 1001);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_sheet).getVisibility());
        assertEquals("京A·3F218", text(a, R.id.tv_device_name));
        String state = text(a, R.id.tv_device_state);
        assertTrue(state, state.matches("状态：\u00a0(行驶|静止)"));
        android.text.Spanned stateText = (android.text.Spanned) ((TextView) sheet(a, R.id.tv_device_state)).getText();
        android.text.style.ForegroundColorSpan colour = stateText.getSpans(0, stateText.length(),
                android.text.style.ForegroundColorSpan.class)[0];
        assertEquals(state.endsWith("行驶") ? 0xff23a505 : 0xff10a1fe, colour.getForegroundColor());
        assertTrue(text(a, R.id.tv_speed).endsWith("km/h"));
        assertEquals("100%", text(a, R.id.tv_battery_text));
        assertEquals("卫星定位", text(a, R.id.tv_location_type));
        assertTrue(text(a, R.id.tv_location_time).startsWith("定位时间：\u00a0" + "20"));
        assertTrue(text(a, R.id.tv_address), text(a, R.id.tv_address).startsWith("地址：\u00a0北京市"));
        assertEquals(1001, com.bj.jhwlkj.ytzc.application.MyApplication.terId);

        assertEquals(View.VISIBLE, a.findViewById(R.id.fab).getVisibility());

        // first of two: only the right arrow steps on
        assertFalse(sheet(a, R.id.ib_left_arrow).isEnabled());
        assertTrue(sheet(a, R.id.ib_right_arrow).isEnabled());
        sheet(a, R.id.ib_right_arrow).performClick();
        AppDriver.until(() -> "京A·5M771".equals(text(a, R.id.tv_device_name)), 20000, "the next device");
        assertTrue(sheet(a, R.id.ib_left_arrow).isEnabled());
        assertFalse(sheet(a, R.id.ib_right_arrow).isEnabled());
        assertEquals(1003, a.mSelectedEntity.TerId);

        // the name centres the map on the device
        map(a).setMapStatus(com.baidu.mapapi.map.MapStatusUpdateFactory.newLatLng(new LatLng(40.2, 116.9)));
        sheet(a, R.id.ll_device_info_text).performClick();
        assertEquals(new LatLng(a.mSelectedEntity.BLatitude, a.mSelectedEntity.BLongitude).toString(),
                map(a).getMapStatus().target.toString());

        // the top arrow expands and collapses
        AppDriver.idle(500);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, a.behavior.getState());
        sheet(a, R.id.iv_top_arrow).performClick();
        AppDriver.until(() -> a.behavior.getState() == BottomSheetBehavior.STATE_EXPANDED, 5000, "expanded");
        sheet(a, R.id.iv_top_arrow).performClick();
        AppDriver.until(() -> a.behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED, 5000, "collapsed");

        // the round button closes it; a tap on another marker and the X close it again
        a.findViewById(R.id.fab).performClick();
        AppDriver.until(() -> a.findViewById(R.id.bottom_sheet).getVisibility() == View.GONE, 5000, "sheet closed");
        assertNull(a.mSelectedEntity);
        select(a, 1001);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab).getVisibility());
        sheet(a, R.id.iv_close_bottom_sheet).performClick();
        AppDriver.until(() -> a.findViewById(R.id.bottom_sheet).getVisibility() == View.GONE, 5000, "sheet closed by X");
        assertNull(a.mSelectedEntity);
    }

    /** Job 2 after a list of more than 50 devices (drawn in clusters): a tap on a plain marker still selects its device. */
    @Test
    public void markerTapSelectsAfterClusteredList() {
        MoreDeviceLocationActivity a = AppDriver.login("zhangsan", "123456");
        untilShown(a, ids(1001, 1003));
        ArrayList<MoreDeviceListEntity> many = new ArrayList<>();
        many.add(entity(marker(a, 1001)));
        many.add(entity(marker(a, 1003)));
        for (int i = 0; many.size() <= 50; i++) {
            MoreDeviceListEntity e = new MoreDeviceListEntity();
            e.TerId = 9000 + i;
            e.TerName = "T" + i;
            e.RunStatus = 2;
            e.BLatitude = 30.0 + i * 0.1;
            e.BLongitude = 110.0;
            many.add(e);
        }
        a.mMapMethod.addMoreDeviceOverlay(many, false);
        assertTrue(deviceMarkers(a).isEmpty());
        // the 20 s poll draws the two devices as plain markers again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        untilShown(a, ids(1001, 1003));
        select(a, 1003);
        assertEquals("京A·5M771", text(a, R.id.tv_device_name));
    }

    /** Job 3: zoom, traffic, satellite, fit all, and the location button between devices and phone. */
    @Test
    public void mapControls() {
        MoreDeviceLocationActivity a = AppDriver.login("zhangsan", "123456");
        untilShown(a, ids(1001, 1003));
        BaiduMap map = map(a);
        float zoom = map.getMapStatus().zoom;
        a.findViewById(R.id.rl_zoomin).performClick();
        assertEquals(zoom + 1, map.getMapStatus().zoom, 0.01);
        a.findViewById(R.id.rl_zoomout).performClick();
        a.findViewById(R.id.rl_zoomout).performClick();
        assertEquals(zoom - 1, map.getMapStatus().zoom, 0.01);

        a.findViewById(R.id.rl_lukuang).performClick();
        assertTrue(map.isTrafficEnabled());
        a.findViewById(R.id.rl_lukuang).performClick();
        assertFalse(map.isTrafficEnabled());
        a.findViewById(R.id.rl_map_type).performClick();
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
        a.findViewById(R.id.rl_map_type).performClick();
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());

        // fit all: every device and the phone in view
        map.setMapStatus(com.baidu.mapapi.map.MapStatusUpdateFactory.newLatLngZoom(new LatLng(30, 110), 18));
        a.findViewById(R.id.btn_quan_ping).performClick();
        assertTrue(map.getMapStatus().zoom < 18);
        LatLng allTarget = map.getMapStatus().target;

        // the location button (after a zoom it first refits): phone in the centre, then all devices again
        a.findViewById(R.id.rl_zoomin).performClick();
        a.findViewById(R.id.iv_location).performClick();
        assertEquals(allTarget.toString(), map.getMapStatus().target.toString());
        a.findViewById(R.id.iv_location).performClick();
        LatLng phone = new LatLng(map.getLocationData().latitude, map.getLocationData().longitude);
        assertTrue(DistanceUtil.getDistance(phone, map.getMapStatus().target) < 50);
        a.findViewById(R.id.iv_location).performClick();
        assertTrue(DistanceUtil.getDistance(allTarget, map.getMapStatus().target) < 2000);
    }

    /** With a device selected that has no one-key fence, the locate button frames the phone and the device. */
    @Test
    public void locateFramesPhoneAndDeviceWithoutFence() {
        MoreDeviceLocationActivity a = AppDriver.login("xingchen", "888888");
        untilShown(a, ids(1001, 1002, 1007, 1008));
        select(a, 1008);
        assertNull(fenceCircle(a));
        BaiduMap map = map(a);
        LatLng car = marker(a, 1008).getPosition();
        LatLng phone = new LatLng(map.getLocationData().latitude, map.getLocationData().longitude);
        a.findViewById(R.id.iv_location).performClick();
        LatLng middle = new LatLng((car.latitude + phone.latitude) / 2, (car.longitude + phone.longitude) / 2);
        assertTrue(DistanceUtil.getDistance(middle, map.getMapStatus().target) < DistanceUtil.getDistance(car, phone) / 20);
    }

    /** Job 4: the lock state from the server on the sheet; a tap sends the other state, the reply is toasted and shown. */
    @Test
    public void lockAndUnlock() {
        MoreDeviceLocationActivity a = AppDriver.login("zhangsan", "123456");
        untilShown(a, ids(1001, 1003));
        select(a, 1003);
        // the label offers the other state: 设防 (arm) while disarmed, 撤防 (disarm) while armed
        String before = text(a, R.id.tv_locked);
        boolean armed = before.equals(a.getString(R.string.unlock_device));
        assertEquals(armed ? R.drawable.main_icon_sheet_shefang : R.drawable.main_icon_sheet_chefang,
                shadowOf(((android.widget.ImageView) sheet(a, R.id.iv_locked)).getDrawable()).getCreatedFromResId());
        sheet(a, R.id.ll_locked_unlock).performClick();
        AppDriver.until(() -> !before.equals(text(a, R.id.tv_locked)), 20000, "the new state");
        assertEquals(armed ? "撤防成功" : "设防成功", AppDriver.toast());
        sheet(a, R.id.ll_locked_unlock).performClick();
        AppDriver.until(() -> before.equals(text(a, R.id.tv_locked)), 20000, "the state back");
        assertEquals(armed ? "设防成功" : "撤防成功", AppDriver.toast());
    }

    /** A send the server refuses (the device is offline): its message is toasted, the state stays, the button still works. */
    @Test
    public void lockRefusedByServerKeepsState() {
        // an offline device cannot be armed: the agent's fleet shows one
        MoreDeviceLocationActivity a = AppDriver.login("xingchen", "888888");
        pickAgent(a, "京郊货运车队");
        untilShown(a, ids(1007, 1008, 1009, 1010, 1011));
        select(a, 1010);
        String before = text(a, R.id.tv_locked);
        sheet(a, R.id.ll_locked_unlock).performClick();
        AppDriver.until(() -> "设备离线，指令发送失败".equals(AppDriver.toast()), 20000, "refusal");
        assertEquals(before, text(a, R.id.tv_locked));
        ShadowToast.reset();
        sheet(a, R.id.ll_locked_unlock).performClick();
        AppDriver.until(() -> "设备离线，指令发送失败".equals(AppDriver.toast()), 20000, "second refusal");
        assertEquals(before, text(a, R.id.tv_locked));
    }

    /**
     * Job 5, with the branches it rests on: a device with no one-key fence gets a 300 m one round
     * the car; selected again, the server's fence is drawn; confirm deletes it.
     */
    @Test
    public void oneKeyFenceWithAndWithoutFence() {
        MoreDeviceLocationActivity a = AppDriver.login("xingchen", "888888");
        untilShown(a, ids(1001, 1002, 1007, 1008));
        select(a, 1002);
        assertNull(fenceCircle(a));
        assertEquals(a.getString(R.string.yijian_weilan_text), text(a, R.id.tv_one_key_fence));
        sheet(a, R.id.ll_one_key_fence).performClick();
        AppDriver.until(() -> fenceCircle(a) != null, 20000, "new fence drawn");
        assertEquals(a.getString(R.string.yijianweilan), AppDriver.toast());
        assertEquals(300, fenceCircle(a).getRadius());
        LatLng car = new LatLng(a.mSelectedEntity.BLatitude, a.mSelectedEntity.BLongitude);
        assertTrue(DistanceUtil.getDistance(car, fenceCircle(a).getCenter()) < 1);
        assertEquals(a.getString(R.string.yijian_weilan_cancel_text), text(a, R.id.tv_one_key_fence));

        // another device has none; back on 1002 its fence comes from the server
        select(a, 1008);
        AppDriver.until(() -> fenceCircle(a) == null, 10000, "no fence for 1008");
        select(a, 1002);
        AppDriver.until(() -> fenceCircle(a) != null, 10000, "fence of 1002 from the server");
        assertEquals(300, fenceCircle(a).getRadius());
        assertEquals(a.getString(R.string.yijian_weilan_cancel_text), text(a, R.id.tv_one_key_fence));

        // with a fence the button asks, then deletes it
        sheet(a, R.id.ll_one_key_fence).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.until(() -> fenceCircle(a) == null, 20000, "fence removed");
        assertEquals(a.getString(R.string.yijianshanchu), AppDriver.toast());
        assertEquals(a.getString(R.string.yijian_weilan_text), text(a, R.id.tv_one_key_fence));
        select(a, 1008);
        select(a, 1002);
        assertNull(fenceCircle(a));
    }

    /** Job 6: the details dialog from the sheet and from the grid. */
    @Test
    public void locationDetails() {
        MoreDeviceLocationActivity a = AppDriver.login("zhangsan", "123456");
        untilShown(a, ids(1001, 1003));
        select(a, 1003);
        sheet(a, R.id.ll_location_detail).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AppDriver.until(() -> ((TextView) dialog.findViewById(R.id.tv_location_details_signal)).length() > 0, 20000,
                "details filled");
        assertTrue(((TextView) dialog.findViewById(R.id.tv_location_details_location_time)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertTrue(((TextView) dialog.findViewById(R.id.tv_location_details_call_time)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertTrue(((TextView) dialog.findViewById(R.id.tv_location_details_speed)).getText().toString().endsWith("km/h"));
        assertEquals("卫星定位", ((TextView) dialog.findViewById(R.id.tv_location_details_location_type)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_location_details_gps)).length() > 0);
        assertTrue(((TextView) dialog.findViewById(R.id.tv_location_details_beidou)).length() > 0);
        assertTrue(((TextView) dialog.findViewById(R.id.tv_location_details_stay_time)).length() > 0);
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());

        gridButton(a, "定位详情").performClick();
        assertTrue(dialog.isShowing());
    }

    /** Job 7: the sheet's buttons open their screens with the extras those screens read. */
    @Test
    public void sheetButtonsOpenScreens() {
        MoreDeviceLocationActivity a = AppDriver.login("zhangsan", "123456");
        untilShown(a, ids(1001, 1003));
        select(a, 1001);
        AppDriver.nextStarted(100);

        sheet(a, R.id.ll_current_playback_line).performClick();
        Intent live = AppDriver.nextStarted(3000);
        assertEquals(RealtimeTrajectoryActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(1001, ((Device) live.getSerializableExtra("mDevice")).getTerId());

        sheet(a, R.id.ll_more_device_playback).performClick();
        Intent playback = AppDriver.nextStarted(3000);
        assertEquals(PlaybackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("京A·3F218", playback.getStringExtra("TerName"));
        assertEquals(1001, playback.getIntExtra("terId", -1));
        assertEquals(1001, ((Device) playback.getSerializableExtra("mDevice")).getTerId());

        String[][] grid = {{"导航", NavigationActivity.class.getName()},
                {"设备信息", DeviceInfoActivity.class.getName()}, {"指令", DeviceManagerActivity.class.getName()}};
        for (String[] button : grid) {
            gridButton(a, button[0]).performClick();
            Intent intent = AppDriver.nextStarted(3000);
            assertEquals(button[1], intent.getComponent().getClassName());
            assertEquals(1001, intent.getIntExtra("terId", -1));
        }
        for (String title : new String[]{"运动数据", "位置分享", "寻车", "无钥匙启动"}) {
            ShadowToast.reset();
            gridButton(a, title).performClick();
            assertEquals(title, a.getString(R.string.developing_please_wait), AppDriver.toast());
        }
    }

    /** Job 8: the toolbar's buttons. */
    @Test
    public void toolbarButtons() {
        MoreDeviceLocationActivity a = AppDriver.login("zhangsan", "123456");
        AppDriver.nextStarted(100);
        a.findViewById(R.id.iv_search_device).performClick();
        assertEquals(DeviceSearchActivity.class.getName(), nextStartedClass());
        pastDoubleTapGuard();
        a.findViewById(R.id.iv_device_list).performClick();
        assertEquals(DevicelistActivity.class.getName(), nextStartedClass());
        pastDoubleTapGuard();
        a.findViewById(R.id.iv_msg).performClick();
        Intent msg = AppDriver.nextStarted(3000);
        assertEquals(FragmentContentActivity.class.getName(), msg.getComponent().getClassName());
        assertEquals(MainPollGetMsgCenterFragment.class.getName(), msg.getStringExtra("className"));
        assertEquals("消息中心", msg.getStringExtra("title"));

        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        a.findViewById(R.id.iv_mine).performClick();
        // no frames are drawn under Robolectric: step the drawer's slide as drawing would
        AppDriver.until(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        }, 5000, "the drawer");
    }

    /** Job 9: each drawer entry opens its screen; exit goes back to the login screen. */
    @Test
    public void drawerEntries() {
        MoreDeviceLocationActivity a = AppDriver.login("zhangsan", "123456");
        AppDriver.nextStarted(100);
        int[] ids = {R.id.rl_left_sidebar_msg, R.id.rl_left_sidebar_device, R.id.rl_left_sidebar_settings,
                R.id.rl_left_sidebar_psw, R.id.rl_left_sidebar_about_us};
        String[] screens = {FragmentContentActivity.class.getName(), DevicelistActivity.class.getName(),
                MsgSettingActivity.class.getName(), ModifyPasswordActivity.class.getName(), AboutActivity.class.getName()};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(screens[i], nextStartedClass());
        }
        a.findViewById(R.id.rl_left_sidebar_exit).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedClass());
        assertTrue(a.isFinishing());
    }

    /** Job 10: the tips on a first run, back twice to quit, and exitApp. */
    @Test
    public void tipsBackAndExit() {
        MoreDeviceLocationActivity a = AppDriver.login("zhangsan", "123456");
        View tips = a.findViewById(R.id.iv_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        tips.performClick();
        tips.performClick();
        assertEquals(View.VISIBLE, tips.getVisibility());
        tips.performClick();
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals(2, SPUtils.getInt(a, "iv_tips_for_once", -1));

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(a.getString(R.string.quitapp), AppDriver.toast());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());

        // the main screen opened again (as the update module does to quit) sees the tips no more
        MoreDeviceLocationActivity b = AppDriver.open(new Intent(a, MoreDeviceLocationActivity.class));
        assertEquals(View.GONE, b.findViewById(R.id.iv_tips).getVisibility());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(b,
                new Intent(b, MoreDeviceLocationActivity.class).putExtra("exitApp", true));
        assertTrue(b.isFinishing());
    }

    private static void pickAgent(MoreDeviceLocationActivity a, String agentName) {
        pickAgent(a, agentName, agentName);
    }

    private static void pickAgent(MoreDeviceLocationActivity a, String agentName, String title) {
        PopupWindow popup = clickAgent(a, agentName);
        AppDriver.until(() -> title.equals(((TextView) a.findViewById(R.id.tv_title)).getText().toString()),
                5000, "title " + title);
        assertFalse(popup.isShowing());
    }

    /** Opens the agent picker and taps the agent's row. */
    private static PopupWindow clickAgent(MoreDeviceLocationActivity a, String agentName) {
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_dailishang).getVisibility());
        a.findViewById(R.id.tv_dailishang).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ListView list = (ListView) popup.getContentView();
        AppDriver.until(() -> list.getAdapter().getCount() > 1, 20000, "agents listed");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row).getText().toString().startsWith(agentName)) {
                list.performItemClick(row, i, i);
                return popup;
            }
        }
        throw new AssertionError("no agent " + agentName);
    }

    /** Job 11: the agent picker shows the chosen agent's devices under its name, "全部" the account's own. */
    @Test
    public void agentPicker() {
        MoreDeviceLocationActivity a = AppDriver.login("xingchen", "888888");
        untilShown(a, ids(1001, 1002, 1007, 1008));
        // an agent with no devices is refused, as on the agent tree: the picker, title and map stay
        PopupWindow popup = clickAgent(a, "新建车队");
        assertEquals(a.getString(R.string.agentlist_click_as_no_devices), AppDriver.toast());
        assertTrue(popup.isShowing());
        assertEquals("xingchen", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        popup.dismiss();
        AppDriver.idle(1000);
        assertEquals(ids(1001, 1002, 1007, 1008), shownTerIds(a));
        pickAgent(a, "京郊货运车队");
        untilShown(a, ids(1007, 1008, 1009, 1010, 1011));
        pickAgent(a, "全部", "xingchen");
        untilShown(a, ids(1001, 1002, 1007, 1008));
        // picked while a device's sheet is open: the sheet closes and the agent's devices come
        select(a, 1001);
        pickAgent(a, "京郊货运车队");
        untilShown(a, ids(1007, 1008, 1009, 1010, 1011));
    }

    /** Job 12: unticking a device on the "devices shown" screen takes it off the map. */
    @Test
    public void changeShowingDevices() {
        MoreDeviceLocationActivity a = AppDriver.login("zhangsan", "123456");
        untilShown(a, ids(1001, 1003));
        setShownOnMap(a, 1003);
        untilShown(a, ids(1001));
        setShownOnMap(a, 1003);
        untilShown(a, ids(1001, 1003));
    }

    /** With none ticked (Condition 1 empty) the map falls back to all the account's devices (Condition 2). */
    @Test
    public void noneChosenShowsAllDevices() {
        MoreDeviceLocationActivity a = AppDriver.login("zhangsan", "123456");
        untilShown(a, ids(1001, 1003));
        setShownOnMap(a, 1001, 1003);
        untilShown(a, ids(1001, 1003, 1005));
        setShownOnMap(a, 1001, 1003);
        untilShown(a, ids(1001, 1003));
    }
}
