/*
 * Stand-in for the Baidu map SDK (UiSettings): a plain stand-in, not the vendor's code.
 * The stand-in map has no rotate or overlook gestures; the switches do nothing.
 */
package com.baidu.mapapi.map;

public final class UiSettings {

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }
}
