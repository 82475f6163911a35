/*
 * Module facade for fetching playback track points; @ProxyTarget routes its calls to
 * PlaybackDeviceModuleImpl, whose methods of the same names build the returned map.
 */
package com.bj.jhwlkj.ytzc.module.PlaybackDevice;

import java.util.HashMap;

import xyz.tangram.arch.BaseModule;
import xyz.tangram.arch.ModuleCall;
import xyz.tangram.arch.ProxyTarget;

@ProxyTarget(PlaybackDeviceModuleImpl.class)
public interface PlaybackDeviceModule extends BaseModule {

    ModuleCall<HashMap<String, Object>> getPlaybackDeviceListFromStartAndEndTime(int mTerID, int excLocateType, String startTime, String endTime);

    ModuleCall<HashMap<String, Object>> getPlaybackDeviceListFromRoute(int mTerID, int excLocateType, String playbackRoute);
}
