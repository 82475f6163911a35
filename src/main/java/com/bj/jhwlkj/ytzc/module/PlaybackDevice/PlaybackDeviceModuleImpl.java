/*
 * Fetches a terminal's track points over HTTP, either between two times or by a topnum value, and
 * parses each JSON point into a Device with MapPlaybackMessageParse. Both methods reset the static
 * MapPlaybackMessageParse.mile to 0 before parsing and return a map with the keys
 * "result_error_or_cancel" and "result_array". When the request returns null or parsing throws,
 * the map is returned with no keys at all, so callers must handle a missing "result_array".
 */
package com.bj.jhwlkj.ytzc.module.PlaybackDevice;

import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.base.MyBaseModuleImpl;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.parse.MapPlaybackMessageParse;

import io.reactivex.Observable;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaybackDeviceModuleImpl extends MyBaseModuleImpl {

    double totalMiles=0;

    public Observable<HashMap<String,Object>> getPlaybackDeviceListFromStartAndEndTime(int mTerID, int excLocateType, String startTime, String endTime) {
        HashMap<String, Object> map = new HashMap<>();
        ArrayList<Device> list = new ArrayList<>();
        try {
            // The times are encoded as UTF-8 form values so that characters such as spaces are
            // escaped inside the query string.
            startTime = URLEncoder.encode(startTime, "utf-8");
            endTime = URLEncoder.encode(endTime, "utf-8");
            String result = mHttpUtil.executeVolley("get", "tracklog/gettracklog"
                    + "?" + "terid=" + mTerID + "&" + "excLocateType=" + excLocateType
                    + "&" + "locateTime1=" + startTime + "&" + "locateTime2=" + endTime + "&" + "top=" + 2000
                    + "&" + "key=YOUR_API_KEY", null);

            if (result != null) {
                // The HTTP helper reports Volley failures as the exception class name, so a
                // timeout or cancel returns that name as the error and an empty list.
                if ("com.android.volley.TimeoutError".equals(result) || "com.android.volley.CancelRequestError".equals(result)) {
                    map.put("result_error_or_cancel", result);
                    map.put("result_array", list);
                }  else {
                    JSONArray ja = new JSONArray(result);

                    int deviceListSize = ja.length();

                    // Caps parsing at 9999 points; with top=2000 in the query, a longer reply is
                    // cut to its first 9999 entries.
                    if (deviceListSize > 9999) {
                        deviceListSize = 9999;
                    }
                    MapPlaybackMessageParse.mile=0;
                    for (int i = 0; i < deviceListSize; i++) {
                        list.add( MapPlaybackMessageParse.parsePositionDeviceJson(ja.getJSONObject(i).toString(), MyApplication.context));
                    }
                    map.put("result_error_or_cancel", "");
                    map.put("result_array", list);
                }

                return Observable.just(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a null result or on any exception; keys are only added after the whole loop
        // finishes, so a parse failure halfway leaves the map empty.
        return Observable.just(map);
    }

    public Observable<HashMap<String,Object>> getPlaybackDeviceListFromRoute(int mTerID, int excLocateType,String playbackRoute) {
        HashMap<String, Object> map = new HashMap<>();
        ArrayList<Device> list = new ArrayList<>();
        try {
            // playbackRoute goes into topnum without URL encoding, unlike the times in the other
            // method.
            String result = mHttpUtil.executeVolley("get", "tracklog/getlist"
                    + "?" + "terid=" + mTerID + "&" + "topnum=" + playbackRoute
                    + "&" + "key=YOUR_API_KEY"
                    + "&" + "excLocateType=" + excLocateType, null);

            if (result != null) {
                if ("com.android.volley.TimeoutError".equals(result) || "com.android.volley.CancelRequestError".equals(result)) {
                    map.put("result_error_or_cancel", result);
                    map.put("result_array", list);
                }  else {
                    JSONObject jo = new JSONObject(result);

                    // Android's optString returns "null" for a JSON null value and "" for a
                    // missing key; "" passes this check, makes JSONArray throw, and ends in the
                    // catch with an empty map.
                    if (jo.optString("TrackPointList")!=null && !jo.optString("TrackPointList").equals("null")) {
                        JSONArray ja = new JSONArray(jo.optString("TrackPointList"));
                        int deviceListSize = ja.length();
                        if (deviceListSize > 9999) {
                            deviceListSize = 9999;
                        }
                        MapPlaybackMessageParse.mile=0;
                        for (int i = 0; i < deviceListSize; i++) {
                            list.add(MapPlaybackMessageParse.parsePositionDeviceJson(ja.getJSONObject(i).toString(), MyApplication.context));
                        }
                        map.put("result_error_or_cancel", "");
                        map.put("result_array", list);

                    }
                }

                // When TrackPointList is JSON null, the map is returned without either key.
                return Observable.just(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.just(map);
    }
}
