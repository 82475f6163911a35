/*
 * Stand-in for the Baidu map SDK (location part, LocationClientOption): a plain stand-in, not the vendor's code.
 */
package com.baidu.location;

public class LocationClientOption {

    private int mScanSpan;

    public void setOpenGps(boolean openGps) {
    }

    /** The coordinate system of the fixes, e.g. "bd09ll". */
    public void setCoorType(String coorType) {
    }

    /** Milliseconds between fixes while started; below 1000 the client gives one fix per start. */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public int getScanSpan() {
        return mScanSpan;
    }
}
