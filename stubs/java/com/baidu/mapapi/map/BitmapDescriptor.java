/*
 * Stand-in for the Baidu map SDK (BitmapDescriptor): a plain stand-in, not the vendor's code.
 * An icon for a marker or info window (fromResource / fromView / fromBitmap); the stand-in map
 * draws no icons, so nothing of it is kept.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
    }
}
