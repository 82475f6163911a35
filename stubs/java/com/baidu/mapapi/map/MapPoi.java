/*
 * Stand-in for the Baidu map SDK (MapPoi): a plain stand-in, not the vendor's code.
 * A labelled place on the base map; the stand-in map has none of its own, so a test makes one
 * and passes it to BaiduMap.performMapPoiClick.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapPoi {

    private final String mName;
    private final LatLng mPosition;

    public MapPoi(String name, LatLng position) {
        mName = name;
        mPosition = position;
    }

    public String getName() {
        return mName;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
