/*
 * Declares the map operations used for the multi-device map, each with the same name and signature
 * as a method in MapMethodInterface, though the two types are unrelated.
 * MoreDevicesMapMethodFactory returns MoreDevicesBaiduMapMethod as its implementation.
 */
package com.bj.jhwlkj.ytzc.mapmethod;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bj.jhwlkj.ytzc.base.MyOnClickListerer;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.entity.MoreDeviceListEntity;

import java.util.ArrayList;

public interface MoreDevicesMapMethodInterface {
    void initMap(Context context);
    void initListen(Fragment fragment, View rootView);
    void initView(Fragment fragment, View rootView);
    void moveCameraToCarLocation();
    boolean locationIsNull();
    void setData(Device ele);
    void clear();
    void animateCamera(Device ele);
    void moveCamera(Device device);
    void zoomOut(boolean isZoomOut);
    void mapTypeChange(boolean isSatellite);
    void showAllDevice(ArrayList<MoreDeviceListEntity> deviceEntities);
    void setStartGetPhoneLatlon(Boolean isGet);
    void luKuang(boolean isChecked);
    void onPause();
    void onResume();
    void onDestroy();
    void onStop();
    void onStart();
    Point mapLatlngToScreenLocation(Device ele);
    /**
     * Same signature as MapMethodInterface.moveCamera(boolean, boolean), but here the parameters
     * are named isAnimate and isMyPosition.
     */
    void moveCamera(boolean isAnimate,boolean isMyPosition);
    void initMoreDeviceMap(MyOnClickListerer myOnClickListerer);
    /**
     * The second flag is named isShowAll here and needMoveCamera in MapMethodInterface.
     */
    void addMoreDeviceOverlay(ArrayList<MoreDeviceListEntity> ls, boolean isShowAll);
    int turnDeviceBy(boolean isAdd);
    void startAppNavigation(int type);
    void startPosition();
}
