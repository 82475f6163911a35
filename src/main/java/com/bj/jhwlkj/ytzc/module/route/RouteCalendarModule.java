/*
 * Declares the travel-calendar call, served by RouteCalendarModuleImpl, which returns a list of
 * months, each a list of day cells.
 */
package com.bj.jhwlkj.ytzc.module.route;

import com.bj.jhwlkj.ytzc.entity.RouteCalendarEntity;

import java.util.ArrayList;

import xyz.tangram.arch.BaseModule;
import xyz.tangram.arch.ModuleCall;
import xyz.tangram.arch.ProxyTarget;

@ProxyTarget(RouteCalendarModuleImpl.class)
public interface RouteCalendarModule extends BaseModule {
    ModuleCall<ArrayList<ArrayList<RouteCalendarEntity>>> getRouteCalendarListFor90Days(int mTerId, String sTime, String eTime);
}
