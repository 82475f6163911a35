/*
 * Stand-in for the Baidu map SDK (panorama part, PanoramaViewListener): a plain stand-in, not the vendor's code.
 */
package com.baidu.lbsapi.panoramaview;

public interface PanoramaViewListener {
    void onLoadPanoramaBegin();

    void onLoadPanoramaEnd(String description);

    void onCustomMarkerClick(String key);

    void onDescriptionLoadEnd(String description);

    void onLoadPanoramaError(String error);

    void onMessage(String message, int code);

    void onMoveEnd();

    void onMoveStart();
}
