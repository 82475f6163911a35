/*
 * Drives the app under Robolectric as a logged-in user to check the live track, track playback,
 * the trips list, the trip calendar and trip playback. Each test enters through tapSheetButton,
 * which starts a fresh process, logs in, waits for the moving device's marker on the main map,
 * taps it, taps a sheet button and returns the Intent that tap started. Asynchronous results are
 * awaited by polling a condition through AppDriver.until with a timeout and a label. Server
 * outages are made by stopping the server and restarting it in a finally block, so later steps and
 * tests get it back even when a wait fails.
 */
package com.bj.jhwlkj.ytzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.bj.jhwlkj.ytzc.activity.main.maplocationabout.PlaybackActivity;
import com.bj.jhwlkj.ytzc.activity.main.maplocationabout.PlaybackRouteActivity;
import com.bj.jhwlkj.ytzc.activity.main.maplocationabout.RealtimeTrajectoryActivity;
import com.bj.jhwlkj.ytzc.activity.main.maplocationabout.RouteActivity;
import com.bj.jhwlkj.ytzc.activity.main.maplocationabout.RouteCalendarActivity;
import com.bj.jhwlkj.ytzc.activity.main.moredevicelocation.MoreDeviceLocationActivity;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.bj.jhwlkj.ytzc.viewmodel.DeviceViewModel;
import com.bj.jhwlkj.ytzc.viewmodel.PlaybackDeviceViewModel;
import com.bj.jhwlkj.ytzc.viewmodel.RouteViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Live track, track playback, trips, the trip calendar and trip playback, from the main map
 * screen of a logged-in user against the stand-in server (device 1001 is moving).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Id of the device whose marker the tests tap; the live-track and playback checks expect its
     * positions to change.
     */
    private static final int MOVING = 1001;
    /**
     * The device name the live-track screen is expected to show for MOVING.
     */
    private static final String NAME = "京A·3F218";

    // ---------------------------------------------------------------- helpers

    private static <T extends Overlay> List<T> overlays(BaiduMap map, Class<T> type) {
        // Collects the map's overlays of one type in the map's own order, so an index such as
        // get(1) refers to the second marker added.
        List<T> list = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            if (type.isInstance(o)) {
                list.add(type.cast(o));
            }
        }
        return list;
    }

    /**
     * Reads a TextView's text by id; it throws if the id is absent or is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Resolves a string resource through the application, so expected texts follow the same
     * resources and qualifiers as the app.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Logs in as zhangsan, taps the moving device's marker and then a button of its sheet. */
    private static Intent tapSheetButton(int buttonId) {
        // A new process comes first so that no state from an earlier test carries into the login
        // and the map.
        AppDriver.newProcess();
        MoreDeviceLocationActivity main = AppDriver.login("zhangsan", "123456");
        BaiduMap map = AppDriver.map((ViewGroup) main.findViewById(R.id.rl_parent));
        // The marker comes from an asynchronous device list, so it is polled for up to 20000 ms
        // before it is clicked.
        AppDriver.until(() -> AppDriver.marker(map, MOVING) != null, 20000, "the marker of " + MOVING);
        map.performMarkerClick(AppDriver.marker(map, MOVING));
        // Gives the sheet time to open before its button is tapped; the button is looked up on the
        // main activity, not on the map.
        AppDriver.idle(500);
        main.findViewById(buttonId).performClick();
        // Fails with a readable message when the tap started no activity within 3000 ms.
        Intent intent = AppDriver.nextStarted(3000);
        assertNotNull("the sheet button started nothing", intent);
        return intent;
    }

    private static PlaybackActivity openPlayback() {
        // Checks the target class before opening it, so a wrong sheet button fails here rather
        // than on a later cast.
        Intent intent = tapSheetButton(R.id.ll_more_device_playback);
        assertEquals(PlaybackActivity.class.getName(), intent.getComponent().getClassName());
        return AppDriver.open(intent);
    }

    /** Taps the query button (a tap within 300 ms, by the wall clock, of the last one is dropped). */
    private static void confirm(Activity playback) {
        // Waiting 400 ms puts this tap past the 300 ms window of the previous one, so it is never
        // dropped as a repeat.
        AppDriver.idle(400);
        // Clearing toasts first means lastToast afterwards can only return a toast caused by this
        // tap.
        ShadowToast.reset();
        playback.findViewById(R.id.btn_playback_confirm).performClick();
    }

    private static void untilPlayerShown(Activity playback) {
        View player = playback.findViewById(R.id.playback_player_control);
        // The player control becomes visible only once a query has returned points, so this is the
        // sign that loading finished.
        AppDriver.until(() -> player.getVisibility() == View.VISIBLE, 20000, "the player");
    }

    /** The text of the latest toast (MyToast shows its text in its own view). */
    private static String lastToast() {
        // Returns an empty string when no toast was shown, so callers compare with equals and
        // never dereference null.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView()).getText().toString();
    }

    private static void untilToast(String text) {
        // Polls because validation and empty-result toasts may come after a network round trip.
        AppDriver.until(() -> text.equals(lastToast()), 20000, "toast " + text);
    }

    /** Taps a time field of the query panel and picks {@code time} in the date picker it opens. */
    private static void pickTime(Activity playback, int fieldId, Calendar time) {
        // Tapping the field opens an AlertDialog; the latest one shown is taken as the date
        // picker.
        playback.findViewById(fieldId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        List<NumberPicker> columns = new ArrayList<>();
        // Gathers every NumberPicker in the dialog in tree order; the loop below relies on that
        // order being year, month, day, hour, minute.
        collect(dialog.getWindow().getDecorView(), NumberPicker.class, columns);
        // Calendar.MONTH counts from 0 while the picker counts from 1: March is 2 in the Calendar
        // and 3 in the column.
        int[] values = {time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH),
                time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)};
        // year, month, day, hour, minute; scrolling a column widens the next one's range as needed
        for (int i = 0; i < values.length; i++) {
            // A column's current range may not yet contain the wanted value, so the range is
            // widened before setValue, which would otherwise clamp it.
            columns.get(i).setMinValue(Math.min(columns.get(i).getMinValue(), values[i]));
            columns.get(i).setMaxValue(Math.max(columns.get(i).getMaxValue(), values[i]));
            columns.get(i).setValue(values[i]);
        }
        // The positive button writes the chosen time into the field; the short idle lets that
        // update settle.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(200);
    }

    /**
     * Depth-first walk adding the view itself and then each descendant of the given type, parents
     * before children.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    private static String minute(Calendar c) {
        // Formats to the minute with a fixed Locale.US, matching how the query panel shows a
        // picked time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(c.getTime());
    }

    private static Calendar minutesAgo(int minutes) {
        // Current time moved back by the given minutes; each call reads the clock afresh.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, -minutes);
        return c;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void liveTrackFollowsTheMovingDevice() {
        // The live-track entry is a different button of the same sheet used for playback.
        Intent intent = tapSheetButton(R.id.ll_current_playback_line);
        assertEquals(RealtimeTrajectoryActivity.class.getName(), intent.getComponent().getClassName());
        RealtimeTrajectoryActivity live = AppDriver.open(intent);
        // The address arrives after a reverse lookup, so the name and status checks wait for it.
        AppDriver.until(() -> text(live, R.id.device_address).length() > 0, 20000, "the address");
        assertEquals(NAME, text(live, R.id.device_name));
        // The assertion message is the status text itself, so a failure shows what was displayed.
        assertTrue(text(live, R.id.device_status), text(live, R.id.device_status).endsWith("行驶"));
        // The status text is expected to be a Spanned whose first ForegroundColorSpan carries the
        // colour checked next.
        android.text.Spanned status = (android.text.Spanned) ((TextView) live.findViewById(R.id.device_status)).getText();
        android.text.style.ForegroundColorSpan[] colour = status.getSpans(0, status.length(),
                android.text.style.ForegroundColorSpan.class);
        assertEquals(android.graphics.Color.parseColor("#23a505"), colour[0].getForegroundColor());
        // The speed must show exactly two decimals, for example 36.50.
        assertTrue(text(live, R.id.device_speed).matches("\\d+\\.\\d\\d"));
        assertEquals(string(R.string.wei_xin_station), text(live, R.id.device_navigation));
        assertTrue(text(live, R.id.device_address).startsWith(string(R.string.address_text) + "北京市"));
        BaiduMap map = AppDriver.map((ViewGroup) live.findViewById(R.id.rl_parent));
        List<Marker> pins = overlays(map, Marker.class);
        // Exactly two markers before any movement; the one at index 1 is taken as the car.
        assertEquals("start pin and car", 2, pins.size());
        // The car's first position, compared later by its string form to detect that it moved.
        LatLng start = pins.get(1).getPosition();

        // the next position comes 10 s later: the car glides along a line from the start
        AppDriver.until(() -> !overlays(map, Polyline.class).isEmpty(), 25000, "the track line");
        // LatLng is compared by toString rather than by reference, since each read may return a
        // new object.
        AppDriver.until(() -> !start.toString().equals(overlays(map, Marker.class).get(1).getPosition().toString()),
                10000, "the car moving");

        // one position request fails while the server is down: the next ones are still sent
        DeviceViewModel model = ViewModelProviders.of(live).get(DeviceViewModel.class);
        // With the server down, one request is expected to fail, which the view model shows as
        // data whose IMEI is null.
        AppDriver.stopServer();
        try {
            // Reading through getValue().data assumes the live data always holds a result object,
            // even for a failed request.
            AppDriver.until(() -> model.getDeviceLocationMsgResult.getValue().data.getImeiNo() == null, 15000, "a failed request");
        } finally {
            // Restarts the server even if the wait above times out, so later tests keep a working
            // server.
            AppDriver.startServer();
        }
        // A non-null IMEI after the restart shows that polling kept going after the failure
        // instead of stopping.
        AppDriver.until(() -> model.getDeviceLocationMsgResult.getValue().data.getImeiNo() != null, 15000, "the position after the failure");

        // Moves the camera far from the device first, so the locate button's effect can be
        // measured.
        map.performGestureMapStatus(com.baidu.mapapi.map.MapStatusUpdateFactory.newLatLng(new LatLng(31.2, 121.4)));
        live.findViewById(R.id.device_location).performClick();
        // The camera must come back to the device, within 0.3 degrees of the expected coordinates.
        assertEquals(39.9, map.getMapStatus().target.latitude, 0.3);
        assertEquals(116.4, map.getMapStatus().target.longitude, 0.3);

        live.findViewById(R.id.rl_lukuang).performClick();
        assertTrue(map.isTrafficEnabled());
        live.findViewById(R.id.rl_map_type).performClick();
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
        // Zoom is read before the tap so the increase can be checked relative to where it started.
        float zoom = map.getMapStatus().zoom;
        live.findViewById(R.id.rl_zoomin).performClick();
        assertTrue(map.getMapStatus().zoom > zoom);
        // the device is far from any street view: the panel closes again with a toast
        live.findViewById(R.id.rl_map_now).performClick();
        assertFalse(((CheckBox) live.findViewById(R.id.iv_map_now)).isChecked());
        assertEquals(string(R.string.realtime_text_no_streetview), lastToast());
        assertEquals(View.GONE, live.findViewById(R.id.rl_quanjin).getVisibility());
    }

    @Test
    public void playbackQueriesLastTripsAndCustomTime() {
        PlaybackActivity playback = openPlayback();
        assertEquals(View.VISIBLE, playback.findViewById(R.id.playback_select_search_type).getVisibility());
        // The default choice in the query panel is confirmed without changing anything first.
        confirm(playback);
        untilPlayerShown(playback);
        SeekBar seek = playback.findViewById(R.id.sb_playback_player_control_and_show_timeline);
        // The seek bar's max is the last point index, so a default query is expected to load at
        // least four points.
        int lastTrip = seek.getMax();
        assertTrue(lastTrip > 2);

        // Reset reopens the query panel over the player.
        playback.findViewById(R.id.ll_playback_play_reset).performClick();
        assertEquals(View.VISIBLE, playback.findViewById(R.id.playback_select_search_type).getVisibility());
        playback.findViewById(R.id.radiobutton_recently_3route).performClick();
        confirm(playback);
        // Three trips must load more points than the default query did.
        AppDriver.until(() -> seek.getMax() > lastTrip, 20000, "three trips");

        // custom: from 10 minutes ago (picked in the date picker) to now, one point each 30 s
        playback.findViewById(R.id.ll_playback_play_reset).performClick();
        playback.findViewById(R.id.radiobutton_custom_route).performClick();
        assertEquals(View.VISIBLE, playback.findViewById(R.id.rl_playback_time).getVisibility());
        // Only the start is picked; the end field keeps its default, which this test takes as now.
        pickTime(playback, R.id.tv_playback_start_time, minutesAgo(10));
        // minutesAgo is called again here, so both sides are formatted to the same minute.
        assertEquals(minute(minutesAgo(10)), text(playback, R.id.tv_playback_start_time));
        assertEquals(View.VISIBLE, playback.findViewById(R.id.playback_select_search_type).getVisibility());
        confirm(playback);
        // Ten minutes at one point per 30 s gives about 20 points, max 19; the range 17 to 22
        // allows for where the minute falls.
        AppDriver.until(() -> seek.getMax() >= 17 && seek.getMax() <= 22, 20000, "the last 10 minutes");

        // cancel goes back to the player when points were loaded
        playback.findViewById(R.id.ll_playback_play_reset).performClick();
        // With points loaded, cancel hides the panel and shows the player again instead of closing
        // the screen.
        playback.findViewById(R.id.btn_playback_cancel).performClick();
        assertEquals(View.VISIBLE, playback.findViewById(R.id.playback_player_control).getVisibility());
        assertFalse(playback.isFinishing());
    }

    @Test
    public void playerPlaysStepsAndShowsParkingBubble() {
        PlaybackActivity playback = openPlayback();
        // Three trips are chosen so there are enough points to play and at least one parking stop
        // between trips.
        playback.findViewById(R.id.radiobutton_recently_3route).performClick();
        confirm(playback);
        untilPlayerShown(playback);
        BaiduMap map = AppDriver.map((ViewGroup) playback.findViewById(R.id.rl_parent));
        SeekBar seek = playback.findViewById(R.id.sb_playback_player_control_and_show_timeline);
        CheckBox play = playback.findViewById(R.id.cb_bofang);
        // plays by itself
        assertTrue(play.isChecked());
        // Progress reaches 3 only through automatic playback, since nothing is tapped before this
        // wait.
        AppDriver.until(() -> seek.getProgress() >= 3, 20000, "the car moving on");
        assertTrue(text(playback, R.id.tv_playback_player_control_and_show_time).length() > 0);
        assertTrue(text(playback, R.id.tv_playback_real_journey).endsWith("km"));
        assertTrue(text(playback, R.id.tv_playback_total_journey).endsWith("km"));

        // dragged back to the second point while playing and held there: the car stays on it
        SeekBar.OnSeekBarChangeListener held = shadowOf(seek).getOnSeekBarChangeListener();
        // Calls the listener directly in the order a finger would: touch down, progress change
        // marked fromUser, and later release.
        held.onStartTrackingTouch(seek);
        seek.setProgress(1);
        held.onProgressChanged(seek, 1, true);
        AppDriver.idle(2000);
        // Two seconds of idle while held must not advance the car, so progress stays at 1.
        assertEquals(1, seek.getProgress());
        // let go: it plays on from there
        held.onStopTrackingTouch(seek);
        // Releasing resumes play because the player was playing before the drag.
        assertTrue(play.isChecked());

        // pause: the address of the point reached
        play.performClick();
        // Pausing is what triggers the address lookup for the current point.
        assertFalse(play.isChecked());
        AppDriver.until(() -> text(playback, R.id.tv_playback_player_control_and_show_check_addr).startsWith("北京市"),
                20000, "the address of the point");
        // drag the seek bar back to the second point: the car jumps there and its address follows
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        ((TextView) playback.findViewById(R.id.tv_playback_player_control_and_show_check_addr)).setText("");
        // The address was cleared just before, so the wait below can only pass on a new lookup for
        // the dragged point.
        drag.onStartTrackingTouch(seek);
        seek.setProgress(1);
        drag.onProgressChanged(seek, 1, true);
        drag.onStopTrackingTouch(seek);
        AppDriver.until(() -> text(playback, R.id.tv_playback_player_control_and_show_check_addr).startsWith("北京市"),
                20000, "the address of the dragged point");
        assertFalse(play.isChecked());
        // From 1, next gives 2, two previous taps give 0, and a third previous at the first point
        // shows the first-point toast.
        int at = seek.getProgress();
        assertEquals(1, at);
        playback.findViewById(R.id.iv_next_button).performClick();
        assertEquals(at + 1, seek.getProgress());
        playback.findViewById(R.id.iv_previous_button).performClick();
        playback.findViewById(R.id.iv_previous_button).performClick();
        assertEquals(at - 1, seek.getProgress());
        ShadowToast.reset();
        // Toasts were cleared just before, so this toast comes from the tap at point 0.
        playback.findViewById(R.id.iv_previous_button).performClick();
        assertEquals(string(R.string.first_point), lastToast());

        // speed 1x -> 2x -> 3x, remembered
        playback.findViewById(R.id.ll_playback_play_speed).performClick();
        // Each tap steps the speed once, from 1x to 2x and then to 3x.
        assertEquals(string(R.string.playback_player_and_show_speed_2x), text(playback, R.id.tv_playback_play_speed));
        playback.findViewById(R.id.ll_playback_play_speed).performClick();
        assertEquals(string(R.string.playback_player_and_show_speed_3x), text(playback, R.id.tv_playback_play_speed));
        // The speed is saved under the "SPEED" key; after two taps the stored value is 10000.
        assertEquals(10000, SPUtils.getInt(playback, "SPEED", 0));
        // Opening the same Intent again checks that the saved speed, not a default, is shown on a
        // new screen.
        PlaybackActivity again = AppDriver.open(playback.getIntent());
        assertEquals(string(R.string.playback_player_and_show_speed_3x), text(again, R.id.tv_playback_play_speed));
        again.finish();

        // a parking marker opens its bubble
        Marker parking = null;
        // The loop keeps the last marker carrying a "bubbleDevice" extra; any such marker is
        // treated as a parking stop.
        for (Marker m : overlays(map, Marker.class)) {
            if (m.getExtraInfo() != null && m.getExtraInfo().getSerializable("bubbleDevice") != null) {
                parking = m;
            }
        }
        assertNotNull("a parking marker between the trips", parking);
        map.performMarkerClick(parking);
        // The bubble is an info window and must open at the marker's own position.
        AppDriver.until(() -> map.getShownInfoWindow() != null, 20000, "the parking bubble");
        assertEquals(parking.getPosition().toString(), map.getShownInfoWindow().getPosition().toString());
    }

    /** On a phone whose language writes a decimal comma the player still shows the journey in km. */
    @Test
    public void playerShowsJourneyWithADecimalCommaLocale() {
        // Default Locale is JVM-wide, so it is saved and restored in the finally block to keep
        // other tests unaffected.
        Locale before = Locale.getDefault();
        // Germany writes 1,5 rather than 1.5, so this checks that the journey text does not follow
        // the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            PlaybackActivity playback = openPlayback();
            playback.findViewById(R.id.radiobutton_recently_3route).performClick();
            confirm(playback);
            untilPlayerShown(playback);
            SeekBar seek = playback.findViewById(R.id.sb_playback_player_control_and_show_timeline);
            AppDriver.until(() -> seek.getProgress() >= 1, 20000, "the car moving on");
            // One digit after a dot and then km, for example 12.3km.
            assertTrue(text(playback, R.id.tv_playback_real_journey).matches("\\d+\\.\\dkm"));
            assertTrue(text(playback, R.id.tv_playback_total_journey).matches("\\d+\\.\\dkm"));
        } finally {
            // Restores the locale even when an assertion above fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void playbackTimeErrorsAndEmptyResult() {
        // The custom choice reveals the start and end fields used below.
        PlaybackActivity playback = openPlayback();
        playback.findViewById(R.id.radiobutton_custom_route).performClick();
        // Start three days ago and end an hour before it, so start is after end.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -3);
        pickTime(playback, R.id.tv_playback_start_time, start);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, -1);
        pickTime(playback, R.id.tv_playback_end_time, end);
        confirm(playback);
        untilToast(string(R.string.starttime_not_greater_endtime));

        start = Calendar.getInstance();
        // Start 91 days ago with the end now makes a span that triggers the time-limit toast.
        start.add(Calendar.DAY_OF_MONTH, -91);
        pickTime(playback, R.id.tv_playback_start_time, start);
        pickTime(playback, R.id.tv_playback_end_time, Calendar.getInstance());
        confirm(playback);
        untilToast(string(R.string.beyond_the_limit_of_time));

        // the stand-in has no track a month ago
        start = Calendar.getInstance();
        // A one-day window a month ago, for which the query is expected to return no points.
        start.add(Calendar.DAY_OF_MONTH, -30);
        end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        pickTime(playback, R.id.tv_playback_start_time, start);
        pickTime(playback, R.id.tv_playback_end_time, end);
        confirm(playback);
        untilToast(string(R.string.playback_result_null));
        // With no points the panel stays open and the player stays hidden.
        assertEquals(View.VISIBLE, playback.findViewById(R.id.playback_select_search_type).getVisibility());
        assertEquals(View.GONE, playback.findViewById(R.id.playback_player_control).getVisibility());
    }

    @Test
    public void playbackStopsAtTheLastPoint() {
        PlaybackActivity playback = openPlayback();
        playback.findViewById(R.id.radiobutton_custom_route).performClick();
        // A three-minute window gives only a few points, so playback reaches the end inside the
        // 30000 ms wait.
        pickTime(playback, R.id.tv_playback_start_time, minutesAgo(3));
        // Two taps set the speed to 3x, shortening the time to reach the end.
        playback.findViewById(R.id.ll_playback_play_speed).performClick();
        playback.findViewById(R.id.ll_playback_play_speed).performClick();
        confirm(playback);
        untilPlayerShown(playback);
        SeekBar seek = playback.findViewById(R.id.sb_playback_player_control_and_show_timeline);
        CheckBox play = playback.findViewById(R.id.cb_bofang);
        // Playback unchecks the play box by itself on reaching the last point.
        AppDriver.until(() -> !play.isChecked(), 30000, "the end of the track");
        // It stops exactly on the last index, not short of it.
        assertEquals(seek.getMax(), seek.getProgress());
        AppDriver.until(() -> text(playback, R.id.tv_playback_player_control_and_show_check_addr).startsWith("北京市"),
                20000, "the address of the last point");
        ShadowToast.reset();
        playback.findViewById(R.id.iv_next_button).performClick();
        assertEquals(string(R.string.end_point), lastToast());
        // play again starts over from the first point
        play.performClick();
        // Pressing play at the end jumps back to point 0 and plays from there.
        assertEquals(0, seek.getProgress());
        assertTrue(play.isChecked());
    }

    @Test
    public void tripsListPagesThroughTheLast90Days() {
        PlaybackActivity playback = openPlayback();
        // The header's right button on the playback screen opens the trips list.
        playback.findViewById(R.id.iv_head_right).performClick();
        Intent intent = AppDriver.nextStarted(3000);
        assertEquals(RouteActivity.class.getName(), intent.getComponent().getClassName());
        RouteActivity trips = AppDriver.open(intent);
        RecyclerView list = trips.findViewById(R.id.rv_route);
        AppDriver.until(() -> list.getAdapter().getItemCount() > 0, 20000, "the trips");
        // A page holds 10 trips.
        assertEquals(10, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertTrue(((TextView) row.findViewById(R.id.tv_route_start_time)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(((TextView) row.findViewById(R.id.iv_route_start_addr)).getText().toString().startsWith("北京市"));
        assertTrue(((TextView) row.findViewById(R.id.tv_route_mileage)).getText().toString().endsWith("km"));
        assertTrue(((TextView) row.findViewById(R.id.tv_route_duration)).getText().toString()
                .matches(".*\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(((TextView) row.findViewById(R.id.tv_route_speed)).getText().toString().endsWith("km/h"));

        // load more at the bottom: the next page
        list.scrollBy(0, 100000);
        // Scrolling far past the bottom triggers load-more, which appends the second page.
        AppDriver.until(() -> list.getAdapter().getItemCount() > 10, 20000, "the next page");
        // Position 10 is the first row of the second page, kept to compare with the page loaded
        // after the failure.
        String secondPage = startTime(list, 10);

        // pull to refresh at the top: page 1 again
        list.scrollToPosition(0);
        // Lets the scroll to the top settle before the pull gesture.
        AppDriver.idle(300);
        android.support.v4.widget.SwipeRefreshLayout refresh = trips.findViewById(R.id.rfl_refresh);
        // The swipe sets the refreshing state, but the listener is called by hand below.
        pullDown(refresh);
        assertTrue(refresh.isRefreshing());
        // the spinner's view animation does not run here; its end calls the refresh listener
        AppDriver.refreshListener(refresh).onRefresh();
        // Refresh replaces the list with the first page again, so the count drops back to 10.
        AppDriver.until(() -> list.getAdapter().getItemCount() == 10, 20000, "the first page again");
        assertFalse(refresh.isRefreshing());

        // a load-more that fails: the next one brings the same second page
        RouteViewModel model = ViewModelProviders.of(trips).get(RouteViewModel.class);
        // A failed load-more must publish a new result object, detected by reference inequality
        // with this one.
        Object firstPage = model.getRouteListFromStartAndEndTimeResult.getValue();
        AppDriver.stopServer();
        try {
            list.scrollBy(0, 100000);
            // Compares by reference because a failed page and the first page may hold equal
            // content.
            AppDriver.until(() -> model.getRouteListFromStartAndEndTimeResult.getValue() != firstPage, 20000, "the failed page");
        } finally {
            AppDriver.startServer();
        }
        // The short idle and the small scroll up re-arm load-more before scrolling to the bottom
        // again.
        AppDriver.idle(300);
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        AppDriver.until(() -> list.getAdapter().getItemCount() > 10, 20000, "the next page after the failure");
        // The retry must bring the same second page rather than skip it, so its first start time
        // matches.
        assertEquals(secondPage, startTime(list, 10));
    }

    /** The start time shown in the trip row at this position. */
    private static String startTime(RecyclerView list, int position) {
        // A fresh holder is created and bound, so this works for rows not laid out on screen,
        // where findViewByPosition would return null.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.tv_route_start_time)).getText().toString();
    }

    /** A finger dragging down from the top of a view. */
    private static void pullDown(View view) {
        // Events share one downTime so the view treats them as a single gesture.
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Starts 10 px from the top at the horizontal centre.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        // Ten moves of 60 px each, 20 ms apart, reaching y 610.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20,
                    android.view.MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        // Lifts at y 610, 40 ms after the last move.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 240, android.view.MotionEvent.ACTION_UP, x, 610, 0));
    }

    /** Opens the calendar from the trips screen and taps a day of the window with or without trips. */
    private static Intent pickDay(RouteActivity trips, boolean withTrips) {
        trips.findViewById(R.id.iv_head_right).performClick();
        // The calendar must be started for a result; the request code and the result code are
        // checked below.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(trips).getNextStartedActivityForResult();
        assertEquals(RouteCalendarActivity.class.getName(), request.intent.getComponent().getClassName());
        // The trips screen starts the calendar with request code 123.
        assertEquals(123, request.requestCode);
        RouteCalendarActivity calendar = AppDriver.open(request.intent);
        RecyclerView months = calendar.findViewById(R.id.rv_calendar);
        // The window spans at least three months, matching a 90-day range.
        AppDriver.until(() -> months.getAdapter().getItemCount() >= 3, 20000, "the months");
        AppDriver.idle(300);
        // opens on the month of today
        Calendar today = Calendar.getInstance();
        // The last month in the list is today's, titled by year and two-digit month.
        assertEquals(String.format(Locale.US, "%d年%02d月", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1),
                ((TextView) months.getLayoutManager().findViewByPosition(months.getAdapter().getItemCount() - 1)
                        .findViewById(R.id.tv_calendar_title)).getText().toString());
        // Without trips the first month is shown; with trips and today within the first seven
        // days, the month before is scrolled to.
        if (!withTrips) {
            // days with no trips are in the first month of the window (the stand-in's tracks are of the last days)
            months.scrollToPosition(0);
            AppDriver.idle(300);
        } else if (today.get(Calendar.DAY_OF_MONTH) <= 7) {
            // the window's first days are in the month before
            months.scrollToPosition(months.getAdapter().getItemCount() - 2);
            AppDriver.idle(300);
        }
        List<View> cells = new ArrayList<>();
        // Every view in the month list is gathered so day cells can be found by their tv_dot
        // child.
        collect(months, View.class, cells);
        View day = null;
        for (View v : cells) {
            // A clickable day whose dot visibility matches withTrips; with trips only the first
            // match is kept, without trips the last one.
            if (v.getId() == R.id.tv_dot && v.getParent() instanceof View && ((View) v.getParent()).hasOnClickListeners()
                    && (v.getVisibility() == View.VISIBLE) == withTrips && (day == null || !withTrips)) {
                // with trips, the window's first day: a whole day, while today may have only begun
                day = (View) v.getParent();
            }
        }
        // Fails with a message naming the kind of day that was not found.
        assertNotNull("a day " + (withTrips ? "with" : "without") + " trips", day);
        day.performClick();
        assertTrue(calendar.isFinishing());
        // A picked day closes the calendar with result code 124 and the day's bounds.
        assertEquals(124, shadowOf(calendar).getResultCode());
        Intent result = shadowOf(calendar).getResultIntent();
        // The result covers one whole day, from 00:00:00 to 23:59:59.
        assertTrue(result.getStringExtra("startTime").endsWith(" 00:00:00"));
        assertTrue(result.getStringExtra("endTime").endsWith(" 23:59:59"));
        // The result is delivered by hand, since Robolectric does not pass it back to the trips
        // screen by itself.
        shadowOf(trips).receiveResult(request.intent, 124, result);
        return result;
    }

    /** A short screen, so that the 3 or 4 trips of a day fill more than the list and it scrolls. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h360dp")
    public void tripCalendarPicksADay() {
        PlaybackActivity playback = openPlayback();
        playback.findViewById(R.id.iv_head_right).performClick();
        // The trips screen is opened straight from the Intent started by the header button.
        RouteActivity trips = AppDriver.open(AppDriver.nextStarted(3000));
        RecyclerView list = trips.findViewById(R.id.rv_route);
        View empty = trips.findViewById(R.id.ll_route_no_route);
        // Waits for the default list so the empty view later comes from the picked day, not from
        // loading.
        AppDriver.until(() -> list.getAdapter().getItemCount() > 0, 20000, "the trips");

        // a day without trips: the empty view
        pickDay(trips, false);
        AppDriver.until(() -> empty.getVisibility() == View.VISIBLE, 20000, "the empty view");
        // The empty view is paired with an adapter holding no rows.
        assertEquals(0, list.getAdapter().getItemCount());

        // a day with trips: its trips, one page only
        String day = pickDay(trips, true).getStringExtra("startTime").substring(0, 10);
        AppDriver.until(() -> list.getAdapter().getItemCount() > 0, 20000, "the trips of that day");
        assertEquals(View.GONE, empty.getVisibility());
        int count = list.getAdapter().getItemCount();
        // Up to four rows means a single day's trips loaded as one page.
        assertTrue(count <= 4); // 3 or 4 trips a day
        for (int i = 0; i < count; i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            // Only rows laid out on screen are checked; findViewByPosition returns null for the
            // rest.
            if (row != null) {
                assertTrue(((TextView) row.findViewById(R.id.tv_route_start_time)).getText().toString().startsWith(day));
            }
        }
        // The short screen makes the rows overflow, which scrolling to the bottom needs.
        assertTrue("the list scrolls", list.canScrollVertically(1));
        list.scrollBy(0, 100000);
        // The footer's text is matched exactly and must be shown.
        assertTrue("no more data shown", footerSays(trips, "没有更多数据了"));
        AppDriver.idle(1000);
        // After a second of idle, no extra page has been appended.
        assertEquals(count, list.getAdapter().getItemCount());
    }

    /**
     * Searches all TextViews under the refresh layout; isShown also requires every ancestor to be
     * visible.
     */
    private static boolean footerSays(RouteActivity trips, String text) {
        List<TextView> texts = new ArrayList<>();
        collect(trips.findViewById(R.id.rfl_refresh), TextView.class, texts);
        for (TextView t : texts) {
            if (text.equals(t.getText().toString()) && t.isShown()) {
                return true;
            }
        }
        return false;
    }

    /** Opens the second trip of the trips list on trip playback, and waits until it plays. */
    private static PlaybackRouteActivity openTripPlayback() {
        PlaybackActivity playback = openPlayback();
        playback.findViewById(R.id.iv_head_right).performClick();
        RouteActivity trips = AppDriver.open(AppDriver.nextStarted(3000));
        RecyclerView list = trips.findViewById(R.id.rv_route);
        // More than one row is needed, since the second row is opened.
        AppDriver.until(() -> list.getAdapter().getItemCount() > 1, 20000, "the trips");
        View row = list.getLayoutManager().findViewByPosition(1);
        String start = ((TextView) row.findViewById(R.id.tv_route_start_time)).getText().toString();
        row.findViewById(R.id.ll_root).performClick();
        Intent intent = AppDriver.nextStarted(3000);
        assertEquals(PlaybackRouteActivity.class.getName(), intent.getComponent().getClassName());
        // The trip's start time passes through the Intent unchanged.
        assertEquals(start, intent.getStringExtra("start_time"));

        PlaybackRouteActivity tripPlayback = AppDriver.open(intent);
        untilPlayerShown(tripPlayback);
        SeekBar seek = tripPlayback.findViewById(R.id.sb_playback_player_control_and_show_timeline);
        // Waits for more than three points and progress past the first, so the trip is loaded and
        // playing.
        AppDriver.until(() -> seek.getMax() > 2 && seek.getProgress() > 0, 20000, "the trip playing");
        // the car is on the trip: its time is not before the trip's start
        assertTrue(text(tripPlayback, R.id.tv_playback_player_control_and_show_time).compareTo(start) >= 0);
        // Time strings sort correctly by compareTo only because they share one fixed format.
        return tripPlayback;
    }

    @Test
    public void tripPlaybackPlaysTheTripAndClosesToTheMap() {
        PlaybackRouteActivity tripPlayback = openTripPlayback();
        assertTrue(((CheckBox) tripPlayback.findViewById(R.id.cb_bofang)).isChecked());

        // The header's right button on trip playback starts the main map screen and finishes this
        // one.
        tripPlayback.findViewById(R.id.iv_head_right).performClick();
        assertEquals(MoreDeviceLocationActivity.class.getName(),
                AppDriver.nextStarted(3000).getComponent().getClassName());
        assertTrue(tripPlayback.isFinishing());
    }

    /** Trip playback's own query panel: "today" asks for today's track and plays it. */
    @Test
    @SuppressWarnings("unchecked")
    public void tripPlaybackQueriesToday() {
        PlaybackRouteActivity tripPlayback = openTripPlayback();
        PlaybackDeviceViewModel model = ViewModelProviders.of(tripPlayback).get(PlaybackDeviceViewModel.class);
        // The result before the new query, compared by reference to tell when a new one arrives.
        Object tripResult = model.getPlaybackDeviceListFromStartAndEndTimeResult.getValue();
        // this screen keeps its reset button invisible (initView); its handler opens the panel
        tripPlayback.findViewById(R.id.ll_playback_play_reset).performClick();
        // Reset opens the panel, then today is chosen and confirmed.
        tripPlayback.findViewById(R.id.radiobutton_today_route).performClick();
        confirm(tripPlayback);
        AppDriver.until(() -> model.getPlaybackDeviceListFromStartAndEndTimeResult.getValue() != tripResult,
                20000, "today's track");
        // Points are read from the "result_array" entry of the result's data map.
        List<Device> points = (List<Device>) model.getPlaybackDeviceListFromStartAndEndTimeResult.getValue()
                .data.get("result_array");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // More than two points, each located on today's date in yyyy-MM-dd.
        assertTrue(points.size() > 2);
        for (Device point : points) {
            assertTrue(point.getLocateTime().startsWith(today));
        }
        untilPlayerShown(tripPlayback);
        SeekBar seek = tripPlayback.findViewById(R.id.sb_playback_player_control_and_show_timeline);
        // The seek bar's max equals the point count minus one, since it indexes from 0.
        assertEquals(points.size() - 1, seek.getMax());

        // the last three trips: a stop of a day, an hour, a minute and a second shows 1 day 1 hour
        Object todayResult = model.getPlaybackDeviceListFromRouteResult.getValue();
        tripPlayback.findViewById(R.id.ll_playback_play_reset).performClick();
        tripPlayback.findViewById(R.id.radiobutton_recently_3route).performClick();
        confirm(tripPlayback);
        AppDriver.until(() -> model.getPlaybackDeviceListFromRouteResult.getValue() != todayResult, 20000, "the last three trips");
        AppDriver.idle(500);
        BaiduMap map = AppDriver.map((ViewGroup) tripPlayback.findViewById(R.id.rl_parent));
        Marker parking = null;
        for (Marker m : overlays(map, Marker.class)) {
            if (m.getExtraInfo() != null && m.getExtraInfo().getSerializable("bubbleDevice") != null) {
                parking = m;
            }
        }
        assertNotNull("a stop between the trips", parking);
        ((Device) parking.getExtraInfo().getSerializable("bubbleDevice")).setStayTime(24 * 3600 + 3600 + 61);
        // The stay is 24*3600+3600+61 = 90061 s, that is 1 day, 1 hour, 1 minute and 1 second, set
        // before the click so the bubble shows it.
        map.performMarkerClick(parking);
        AppDriver.until(() -> map.getShownInfoWindow() != null, 20000, "the parking bubble");
        View bubble;
        try {
            // The bubble view is kept only in the private field mBubbleWindow, so it is read
            // reflectively and any failure becomes a test error.
            java.lang.reflect.Field field = PlaybackRouteActivity.class.getDeclaredField("mBubbleWindow");
            field.setAccessible(true);
            bubble = (View) field.get(tripPlayback);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // 90061 s shows 1 day, 1 hour and 1 minute; the leftover second has no field here.
        assertEquals("1", ((TextView) bubble.findViewById(R.id.tv_window_bubble_day)).getText().toString());
        assertEquals("1", ((TextView) bubble.findViewById(R.id.tv_window_bubble_hour)).getText().toString());
        assertEquals("1", ((TextView) bubble.findViewById(R.id.tv_window_bubble_minute)).getText().toString());
    }
}
