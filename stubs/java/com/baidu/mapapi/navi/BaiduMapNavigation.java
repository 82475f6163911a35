/*
 * Stand-in for the Baidu map SDK (BaiduMapNavigation): a plain stand-in, not the vendor's code.
 * Opens the Baidu Maps app with an ACTION_VIEW Intent (FLAG_ACTIVITY_NEW_TASK) on
 * baidumap://map/direction?origin=lat,lng&destination=lat,lng&mode=walking
 * (origin left out when the option has no start point: the map app then starts from the phone).
 */
package com.baidu.mapapi.navi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {

    private BaiduMapNavigation() {
    }

    /** True when the map app was started, false when no app handles the Intent. */
    public static boolean openBaiduMapWalkNavi(NaviParaOption option, Context context) {
        StringBuilder uri = new StringBuilder("baidumap://map/direction?");
        if (option.getStartPoint() != null) {
            uri.append("origin=").append(point(option.getStartPoint())).append('&');
        }
        uri.append("destination=").append(point(option.getEndPoint())).append("&mode=walking");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private static String point(LatLng p) {
        return p.latitude + "," + p.longitude;
    }
}
