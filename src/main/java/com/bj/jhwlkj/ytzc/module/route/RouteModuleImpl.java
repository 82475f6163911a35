/*
 * Loads a terminal's trips page by page between two times and turns the start and end coordinates
 * into addresses through the server's geocoder endpoint. Each trip costs two further blocking
 * requests, made one after another. Geocoder replies are treated as quoted strings: error replies
 * give an empty address, and otherwise the first and last characters are dropped.
 */
package com.bj.jhwlkj.ytzc.module.route;

import android.widget.TextView;

import com.bj.jhwlkj.ytzc.activity.main.maplocationabout.RouteActivity;
import com.bj.jhwlkj.ytzc.base.MyBaseModuleImpl;
import com.bj.jhwlkj.ytzc.entity.RouteEntity;
import com.google.gson.Gson;

import io.reactivex.Observable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteModuleImpl extends MyBaseModuleImpl {

    public Observable<ArrayList<RouteEntity>> getRouteListFromStartAndEndTime(int mTerId, int pageIndex,int pageSize, String sTime, String eTime) {
        ArrayList<RouteEntity> entityArrayList = new ArrayList<>();
        try {
            String startTime = URLEncoder.encode(sTime, "utf-8");
            String endTime = URLEncoder.encode(eTime, "utf-8");
            String url = "travellog/GetPageTravelLog?terid=" + mTerId
                    + "&starttime=" + startTime + "&endtime=" + endTime + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&traveltag=1&isTraveling=1&key=YOUR_API_KEY";
            String result = mHttpUtil.executeVolley("get", url, null);
            if (result != null && !"com.android.volley.TimeoutError".equals(result) && !"com.android.volley.CancelRequestError".equals(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int totalPages = jsonObject.optInt("TotalPages");
                // The total page count goes into the static RouteActivity.currentTotalPages, state
                // shared outside this class; every call overwrites it, even before any item
                // parses.
                RouteActivity.currentTotalPages = totalPages;
                // A reply without Items makes array null, and the NullPointerException at length()
                // is caught, so an empty list is returned.
                JSONArray array = jsonObject.optJSONArray("Items");
                Gson gson = new Gson();
                for (int i = 0; i < array.length(); i++) {
                    // Each item is parsed by Gson and then gets its start and end addresses.
                    RouteEntity ent = gson.fromJson(array.getString(i), RouteEntity.class);
                    String sAddr = getAddressForLatLng(ent.getSGpsLat(), ent.getSGpsLng());
                    String eAddr = getAddressForLatLng(ent.getEGpsLat(), ent.getEGpsLng());
                    ent.setStartAddr(sAddr);
                    ent.setEndAddr(eAddr);
                    entityArrayList.add(ent);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.just(entityArrayList);
    }

    /**
     * Returns the address text, or an empty string when the reply is Volley's timeout name or
     * contains "Exception"; e.g. a reply "North Gate" with its surrounding quotes becomes North
     * Gate.
     */
    public String getAddressForLatLng(double gpsLat, double gpsLng) {
        String url = "geocoder/GetAddrByCulture?lat=" + gpsLat + "&lng=" + gpsLng + "&poiCount=2&key=YOUR_API_KEY";
        String result = mHttpUtil.executeVolley("get", url, null);
        if (result.equals("com.android.volley.TimeoutError") || result.contains("Exception")) {
            return "";
        }
        return result.substring(1, result.length() - 1);
    }
    /**
     * Does the same lookup as getAddressForLatLng but also posts the address to sTextView, so
     * setText runs on the thread that owns the view.
     */
    public Observable<String> getSAddressForLatLng(double gpsLat, double gpsLng,final TextView sTextView) {
        String url = "geocoder/GetAddrByCulture?lat=" + gpsLat + "&lng=" + gpsLng + "&poiCount=2&key=YOUR_API_KEY";
        final String result = mHttpUtil.executeVolley("get", url, null);
        String address = "";
        if (!result.equals("com.android.volley.TimeoutError") && !result.contains("Exception")) {
            address = result.substring(1, result.length() - 1);
            final String finalAddress = address;
            sTextView.post(new Runnable() {
                public void run() {
                    sTextView.setText(finalAddress);
                }
            });
            return Observable.just(address);
        }
        // On failure the view keeps its old text and the Observable carries an empty string.
        return Observable.just("");
    }
    /**
     * Mirrors the start-address method, for the end address and eTextView.
     */
    public Observable<String> getEAddressForLatLng(double gpsLat, double gpsLng,final TextView eTextView) {
        String url = "geocoder/GetAddrByCulture?lat=" + gpsLat + "&lng=" + gpsLng + "&poiCount=2&key=YOUR_API_KEY";
        final String result = mHttpUtil.executeVolley("get", url, null);
        if (!result.equals("com.android.volley.TimeoutError") && !result.contains("Exception")) {
            String address = result.substring(1, result.length() - 1);
            final String finalAddress = address;
            eTextView.post(new Runnable() {
                public void run() {
                    eTextView.setText(finalAddress);
                }
            });
            return Observable.just(address);
        }
        return Observable.just("");
    }
}
