/*
 * Stand-in for the Baidu map SDK (OverlayOptions): a plain stand-in, not the vendor's code.
 * The description of something to draw; BaiduMap.addOverlay turns it into an Overlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    OverlayOptions() {
    }

    /** A new, not yet added overlay built from these options. */
    abstract Overlay createOverlay();
}
