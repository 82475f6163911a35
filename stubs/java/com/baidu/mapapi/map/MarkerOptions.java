/*
 * Stand-in for the Baidu map SDK (MarkerOptions): a plain stand-in, not the vendor's code.
 * BaiduMap.addOverlay(new MarkerOptions()...) returns a Marker.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private float mAnchorX = 0.5f;
    private float mAnchorY = 1.0f;
    private int mZIndex;
    private float mAlpha = 1.0f;
    private String mTitle;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    /** Which point of the icon sits on the position: (0,0) top left, (1,1) bottom right. */
    public MarkerOptions anchor(float anchorX, float anchorY) {
        mAnchorX = anchorX;
        mAnchorY = anchorY;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        mAlpha = alpha;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    LatLng getPosition() {
        return mPosition;
    }

    BitmapDescriptor getIcon() {
        return mIcon;
    }

    float getAnchorX() {
        return mAnchorX;
    }

    float getAnchorY() {
        return mAnchorY;
    }

    int getZIndex() {
        return mZIndex;
    }

    float getAlpha() {
        return mAlpha;
    }

    String getTitle() {
        return mTitle;
    }

    @Override
    Overlay createOverlay() {
        return new Marker(this);
    }
}
