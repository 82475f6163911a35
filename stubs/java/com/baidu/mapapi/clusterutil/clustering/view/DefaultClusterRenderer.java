/*
 * Stand-in for the Baidu map SDK's clustering helper (DefaultClusterRenderer, as customised by
 * the app): a plain stand-in, not the vendor's code. Draws one marker per cluster: a lone item
 * with its own icon, a group as a blue round badge with the number of items. mLastRefreshTime
 * (public, static, as the app resets it to 0) is when markers were last drawn; while the camera
 * moves, regrouping waits MIN_REFRESH_INTERVAL_MS after it.
 */
package com.baidu.mapapi.clusterutil.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {

    public static final long MIN_REFRESH_INTERVAL_MS = 300;

    /** System.currentTimeMillis() of the last drawing; 0 lets the next regrouping run at once. */
    public static long mLastRefreshTime = 0;

    private static final int BADGE_COLOR = 0xFF3385FF;

    private final BaiduMap mMap;
    private final float mDensity;
    private final Map<Marker, Cluster<T>> mMarkers = new HashMap<Marker, Cluster<T>>();

    public DefaultClusterRenderer(Context context, BaiduMap map) {
        mMap = map;
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    /** Whether the refresh interval has passed since the last drawing. */
    public boolean mayRefresh() {
        return System.currentTimeMillis() - mLastRefreshTime >= MIN_REFRESH_INTERVAL_MS;
    }

    /** Removes the markers drawn before and draws one per cluster. */
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        for (Marker marker : mMarkers.keySet()) {
            marker.remove();
        }
        mMarkers.clear();
        for (Cluster<T> cluster : clusters) {
            BitmapDescriptor icon;
            if (cluster.getSize() == 1) {
                icon = cluster.getItems().iterator().next().getBitmapDescriptor();
            } else {
                icon = badge(cluster.getSize());
            }
            MarkerOptions options = new MarkerOptions().position(cluster.getPosition()).icon(icon).anchor(0.5f, 0.5f);
            mMarkers.put((Marker) mMap.addOverlay(options), cluster);
        }
        mLastRefreshTime = System.currentTimeMillis();
    }

    /** The cluster a marker drawn by this renderer stands for, or null. */
    public Cluster<T> getCluster(Marker marker) {
        return mMarkers.get(marker);
    }

    private BitmapDescriptor badge(int count) {
        int size = Math.round(40 * mDensity);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(BADGE_COLOR);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(14 * mDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(count), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
