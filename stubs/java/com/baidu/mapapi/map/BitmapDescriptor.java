/*
 * Stand-in for the Baidu map SDK (BitmapDescriptor): a plain stand-in, not the vendor's code.
 * An icon for a marker or info window: either a drawable resource id (fromResource) or a
 * Bitmap (fromView / fromBitmap).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public final class BitmapDescriptor {

    private final int mResourceId;
    private Bitmap mBitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        mResourceId = resourceId;
        mBitmap = bitmap;
    }

    /** The drawable resource id for fromResource icons, 0 otherwise. */
    public int getResourceId() {
        return mResourceId;
    }

    /**
     * The icon's bitmap. A resource icon is decoded on first use with the context given to
     * SDKInitializer.initialize (null when that was not called or the resource is not a bitmap).
     */
    public Bitmap getBitmap() {
        if (mBitmap == null && mResourceId != 0) {
            Context context = SDKInitializer.getContext();
            if (context != null) {
                mBitmap = BitmapFactory.decodeResource(context.getResources(), mResourceId);
            }
        }
        return mBitmap;
    }
}
