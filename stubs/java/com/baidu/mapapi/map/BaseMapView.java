/*
 * Stand-in for the Baidu map SDK (BaseMapView): a plain stand-in, not the vendor's code.
 * The shared part of MapView and TextureMapView: a FrameLayout that draws no tiles, only a plain background colour
 * (light for the normal map, dark green for satellite). Touches go to the map's
 * OnMapTouchListener, and a single tap becomes a map click at the tapped point.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

abstract class BaseMapView extends FrameLayout {

    private static final int COLOR_NORMAL = 0xFFEAE6DC;
    private static final int COLOR_SATELLITE = 0xFF3E5A3A;

    private final BaiduMap mMap;
    private final GestureDetector mTapDetector;

    BaseMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMap = new BaiduMap(this);
        setBackgroundColor(COLOR_NORMAL);
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                mMap.performMapClick(mMap.getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY())));
                return true;
            }
        });
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.destroy();
    }

    void showMapType(int mapType) {
        setBackgroundColor(mapType == BaiduMap.MAP_TYPE_SATELLITE ? COLOR_SATELLITE : COLOR_NORMAL);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        mMap.performTouch(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTapDetector.onTouchEvent(event);
        return true;
    }
}
