/*
 * Stand-in for the Baidu map SDK (panorama part, the answer of PanoramaRequest.getPanoramaInfoByLatLon):
 * a plain stand-in, not the vendor's code.
 */
package com.baidu.lbsapi.panoramaview;

public final class PanoramaInfo {

    private final boolean mHasStreetPano;

    PanoramaInfo(boolean hasStreetPano) {
        mHasStreetPano = hasStreetPano;
    }

    public boolean hasStreetPano() {
        return mHasStreetPano;
    }
}
