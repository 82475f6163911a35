/*
 * Stand-in for the Baidu map SDK (panorama part, PanoramaView): a plain stand-in, not the vendor's code.
 * A FrameLayout that shows no imagery: a plain grey-blue background while it shows a panorama,
 * a plain grey one otherwise. setPanorama(lon, lat) calls onLoadPanoramaBegin at once, then on
 * the main Looper onLoadPanoramaEnd (with a small JSON text naming the point) when the point
 * has street view by PanoramaRequest's rule, or onLoadPanoramaError when it has none.
 */
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {

    public enum ImageDefinition {
        ImageDefinitionLow
    }

    private static final int COLOR_EMPTY = 0xFF9E9E9E;
    private static final int COLOR_SHOWING = 0xFF8FA9C4;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PanoramaViewListener mListener;
    private Runnable mPendingLoad;

    public PanoramaView(Context context) {
        this(context, null);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(COLOR_EMPTY);
    }

    /** Whether arrows to neighbouring panoramas are shown (the stand-in draws none). */
    public void setShowTopoLink(boolean show) {
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        mListener = listener;
    }

    public void setPanoramaImageLevel(ImageDefinition level) {
    }

    /** Loads the panorama at the point; note the order: longitude first. */
    public void setPanorama(final double lon, final double lat) {
        if (mPendingLoad != null) {
            mHandler.removeCallbacks(mPendingLoad);
        }
        if (mListener != null) {
            mListener.onLoadPanoramaBegin();
        }
        mPendingLoad = new Runnable() {
            @Override
            public void run() {
                mPendingLoad = null;
                if (PanoramaRequest.hasStreetView(lon, lat)) {
                    setBackgroundColor(COLOR_SHOWING);
                    if (mListener != null) {
                        mListener.onLoadPanoramaEnd("{\"lat\":" + lat + ",\"lon\":" + lon + "}");
                    }
                } else {
                    setBackgroundColor(COLOR_EMPTY);
                    if (mListener != null) {
                        mListener.onLoadPanoramaError("no street view at " + lat + "," + lon);
                    }
                }
            }
        };
        mHandler.post(mPendingLoad);
    }

    /** Stops a pending load and forgets the listener and the panorama shown. */
    public void destroy() {
        if (mPendingLoad != null) {
            mHandler.removeCallbacks(mPendingLoad);
            mPendingLoad = null;
        }
        mListener = null;
        setBackgroundColor(COLOR_EMPTY);
    }
}
