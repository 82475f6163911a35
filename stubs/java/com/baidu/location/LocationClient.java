/*
 * Stand-in for the Baidu map SDK (location part, LocationClient): a plain stand-in, not the vendor's code.
 * The phone's position is a setting, not a sensor: the System properties standin.phone.lat and
 * standin.phone.lng (defaults 39.915 and 116.404, central Beijing), read at each fix and handed
 * over as they are, whatever coordinate type the option names. Accuracy is always 25 m.
 *
 * start() delivers a fix to every registered listener on the main Looper, then one every scan
 * span (when it is 1000 ms or more) until stop(). requestLocation() delivers one extra fix while
 * started. The private fields mContext, mHandler, mScheduledRequest (a Runnable) and
 * mLocationListeners (an ArrayList) are named so because the app clears them by reflection.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class LocationClient {

    static final String PROP_LAT = "standin.phone.lat";
    static final String PROP_LNG = "standin.phone.lng";
    private static final String DEFAULT_LAT = "39.915";
    private static final String DEFAULT_LNG = "116.404";
    private static final float RADIUS_M = 25f;

    private Context mContext;
    private Handler mHandler;
    private Runnable mScheduledRequest;
    private ArrayList<BDLocationListener> mLocationListeners = new ArrayList<BDLocationListener>();
    private final Runnable mOneRequest;
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    public LocationClient(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        mScheduledRequest = new Runnable() {
            @Override
            public void run() {
                deliver();
                int span = mOption.getScanSpan();
                if (mStarted && span >= 1000) {
                    mHandler.postDelayed(this, span);
                }
            }
        };
        mOneRequest = new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        };
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mLocationListeners.contains(listener)) {
            mLocationListeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mHandler.post(mScheduledRequest);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mScheduledRequest);
        mHandler.removeCallbacks(mOneRequest);
    }

    /** One more fix, delivered on the main Looper; nothing happens while the client is stopped. */
    public void requestLocation() {
        if (mStarted) {
            mHandler.post(mOneRequest);
        }
    }

    private void deliver() {
        BDLocation location = new BDLocation();
        location.setLatitude(Double.parseDouble(System.getProperty(PROP_LAT, DEFAULT_LAT)));
        location.setLongitude(Double.parseDouble(System.getProperty(PROP_LNG, DEFAULT_LNG)));
        location.setRadius(RADIUS_M);
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(mLocationListeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
