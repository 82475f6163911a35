/*
 * Stand-in for the Baidu map SDK (RouteParaOption): a plain stand-in, not the vendor's code.
 * A route's start (a point or a name such as "我的位置") and end, and the transit preference.
 */
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

public class RouteParaOption {

    public enum EBusStrategyType {
        bus_recommend_way
    }

    private String mStartName;
    private LatLng mEndPoint;

    public RouteParaOption startName(String startName) {
        mStartName = startName;
        return this;
    }

    public RouteParaOption endPoint(LatLng endPoint) {
        mEndPoint = endPoint;
        return this;
    }

    public RouteParaOption busStrategyType(EBusStrategyType type) {
        return this;
    }

    public String getStartName() {
        return mStartName;
    }

    public LatLng getEndPoint() {
        return mEndPoint;
    }
}
