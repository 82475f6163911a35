/*
 * Stand-in for the Baidu map SDK (panorama part, PanoramaRequest): a plain stand-in, not the vendor's code.
 *
 * Street-view rule of the stand-in (no service is asked): a point has street view when it lies
 * within 2 000 m (great-circle distance) of one of these city centres, in bd09ll degrees:
 *   Beijing   39.915, 116.404  (Tian'anmen; also the stand-in phone's default position)
 *   Shanghai  31.2304, 121.4737 (People's Square)
 *   Guangzhou 23.1291, 113.2644
 *   Shenzhen  22.5431, 114.0579
 * Everywhere else has none. The answer is given at once, on the calling thread.
 */
package com.baidu.lbsapi.panoramaview;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class PanoramaRequest {

    static final double STREET_VIEW_RADIUS_M = 2000;
    static final LatLng[] STREET_VIEW_CENTRES = {
            new LatLng(39.915, 116.404),
            new LatLng(31.2304, 121.4737),
            new LatLng(23.1291, 113.2644),
            new LatLng(22.5431, 114.0579),
    };

    private static PanoramaRequest sInstance;

    private PanoramaRequest() {
    }

    public static synchronized PanoramaRequest getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PanoramaRequest();
        }
        return sInstance;
    }

    /** Note the order: longitude first. */
    public PanoramaInfo getPanoramaInfoByLatLon(double lon, double lat) {
        return new PanoramaInfo(hasStreetView(lon, lat));
    }

    static boolean hasStreetView(double lon, double lat) {
        LatLng point = new LatLng(lat, lon);
        for (LatLng centre : STREET_VIEW_CENTRES) {
            if (DistanceUtil.getDistance(point, centre) <= STREET_VIEW_RADIUS_M) {
                return true;
            }
        }
        return false;
    }
}
