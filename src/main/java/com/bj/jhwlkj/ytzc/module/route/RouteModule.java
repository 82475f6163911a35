/*
 * Declares the trip-list and reverse-geocoding calls served by RouteModuleImpl.
 */
package com.bj.jhwlkj.ytzc.module.route;

import android.widget.TextView;

import com.bj.jhwlkj.ytzc.entity.RouteEntity;

import java.util.ArrayList;

import xyz.tangram.arch.BaseModule;
import xyz.tangram.arch.ModuleCall;
import xyz.tangram.arch.ProxyTarget;

@ProxyTarget(RouteModuleImpl.class)
public interface RouteModule extends BaseModule {
    ModuleCall<ArrayList<RouteEntity>> getRouteListFromStartAndEndTime(int mTerId, int pageIndex, int pageSize, String sTime, String eTime);

    /**
     * Both address calls also write the found address into the given TextView; on failure the view
     * is left unchanged and an empty string is returned.
     */
    ModuleCall<String> getSAddressForLatLng(double sGpslat, double sGpslng, TextView sTextView);

    ModuleCall<String> getEAddressForLatLng(double eGpslat, double eGpslng, TextView eTextView);
}
