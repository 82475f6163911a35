/*
 * Stand-in for the Baidu map SDK (Marker): a plain stand-in, not the vendor's code.
 * An icon at a point. The app builds detached markers by reflection: it calls the declared
 * no-argument constructor and sets the declared LatLng field "a", which getPosition() returns;
 * both are kept for that.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    /** The marker's position (the name is the one the app reflects on). */
    LatLng a;
    private BitmapDescriptor mIcon;
    private Bundle mExtraInfo;

    Marker() {
    }

    Marker(MarkerOptions options) {
        a = options.getPosition();
        mIcon = options.getIcon();
    }

    public LatLng getPosition() {
        return a;
    }

    public void setPosition(LatLng position) {
        a = position;
        changed();
    }

    /** Rotation of the icon in degrees, counter-clockwise. */
    public void setRotate(float rotate) {
        changed();
    }

    /** Draws this marker above every other overlay (it moves to the end of getOverlays()). */
    public void setToTop() {
        if (mMap != null) {
            mMap.moveToTop(this);
        }
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
