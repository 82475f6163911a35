/*
 * Stand-in for the Baidu map SDK (BaiduMapRoutePlan): a plain stand-in, not the vendor's code.
 * Opens the Baidu Maps app with an ACTION_VIEW Intent (FLAG_ACTIVITY_NEW_TASK) on
 * baidumap://map/direction?origin=NAME&destination=lat,lng&mode=transit|driving
 * (the start name URL-encoded; origin left out when no start name was given). The transit
 * preference has only the recommended value and is not written into the link.
 */
package com.baidu.mapapi.utils.route;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapRoutePlan {

    private BaiduMapRoutePlan() {
    }

    /** True when the map app was started, false when no app handles the Intent. */
    public static boolean openBaiduMapTransitRoute(RouteParaOption option, Context context) {
        return open(option, context, "transit");
    }

    /** True when the map app was started, false when no app handles the Intent. */
    public static boolean openBaiduMapDrivingRoute(RouteParaOption option, Context context) {
        return open(option, context, "driving");
    }

    /**
     * Ends a route-plan call. The stand-in keeps nothing (no context, no pending request) between
     * calls, so there is nothing to release.
     */
    public static void finish(Context context) {
    }

    private static boolean open(RouteParaOption option, Context context, String mode) {
        StringBuilder uri = new StringBuilder("baidumap://map/direction?");
        if (option.getStartName() != null) {
            uri.append("origin=").append(Uri.encode(option.getStartName())).append('&');
        }
        uri.append("destination=").append(option.getEndPoint().latitude).append(',')
                .append(option.getEndPoint().longitude).append("&mode=").append(mode);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
