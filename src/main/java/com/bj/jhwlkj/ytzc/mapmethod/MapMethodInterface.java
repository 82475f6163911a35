/*
 * Declares the map operations the screens call without touching the Baidu map directly: camera
 * moves, device markers and info windows, playback lines and animation, electronic fences,
 * navigation lines, panorama view and lifecycle forwarding. MapMethodFactory supplies
 * BaiduMapMethod as the implementation, and points are passed either as Device entities or as
 * Baidu LatLng values. The onStart, onResume, onPause, onStop and onDestroy methods mirror the
 * Android lifecycle callbacks of the same names.
 */
package com.bj.jhwlkj.ytzc.mapmethod;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.baidu.mapapi.model.LatLng;
import com.bj.jhwlkj.ytzc.base.MyOnClickListerer;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.entity.MoreDeviceListEntity;
import com.bj.jhwlkj.ytzc.entity.PushMsgPollEntity;
import com.bj.jhwlkj.ytzc.entity.TerFence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public interface MapMethodInterface {


    boolean isPhoneLocationNormalWork();
    /**
     * 初始化地图
     */
    void initMap(Context context);


    /**
     * 获取地图手机当前位置定位信息
     */
     void startPosition();

    /**
     * 初始化地图监听器
     */
    void initListen(Fragment fragment, View rootView);
    /**
     * 初始化界面
     */
    void initView(Fragment fragment, View rootView);

    /**
     * 让地图初始化移动到 车机当前位置
     */
    void moveCameraToCarLocation();
    /**
     * Variant of moveCameraToCarLocation whose flag tells the implementation whether the current
     * page is being entered for the first time.
     */
    void moveCameraToCarLocationFromElectronic(boolean isFirstEnterCurrentPage);

    boolean locationIsNull();

    void setData(Device ele);

    /**
     * 清除所有覆盖物
     */
    void clear();

    /**
     * 去导航车机或者手机地图
     *
     * @param type -- 导航所用地图的类型
     */
    void startAppNavigation(int type);


    /**
     * 视角更新
     */
    void animateCamera(Device ele);

    /**
     * 移动地图相机（不带动画）
     *
     * @param device
     */
    void moveCamera(Device device);

    /**
     * Returns an int instead of moving silently, so the caller gets a result for the step taken in
     * the direction chosen by up.
     */
    int turnDeviceBy(boolean up);

    /**
     * 缩小地图
     */
    void zoomOut(boolean isZoomOut);

    void mapTypeChange(boolean isSatellite);

    /**
     * 显示全部设备信息
     *
     * @param deviceEntities
     */
    void showAllDevice(ArrayList<MoreDeviceListEntity> deviceEntities);

    /**
     * 是否开始获取到手机位置，并把相机移动到以手机位置为中心点
     *
     * @param isGet
     */
    void setStartGetPhoneLatlon(Boolean isGet);


    /**
     * 生成电子围栏
     */
    void createFence();


    /**
     * 回放功能
     */
    void drawPlaybackLine(List<Device> playbackList);

    /**
     * The playback methods work on the same List<Device> track: drawPlaybackLine draws it, the
     * marker and camera methods act on single points or indexes, and the remove and cancel methods
     * undo them.
     */
    void addMarkerForPlayback(Device device);

    void removePlaybackLine();

    void removeMarkerForPlayback();

    /**
     * Takes the previous and current Device of a step, the speed, two screen Points and a click
     * listener, with isStart, isfanfangxiang and isSlidPlay flags choosing how the step is played.
     */
    void startAnimatorForPlayback(Device lastDevice, Device device, Context context, boolean isStart, boolean isfanfangxiang,int speed,Point point1,Point point2, View.OnClickListener click,boolean isSlidPlay);

    void cancelAnimatorForPlayback();

    void moveCameraForPlayback(int index);

    void moveCameraShowAllPointsForPlayback();

    /**
     * 移动电子围栏相机
     * @param meter         围栏半径
     * @param needAnimation 是否需要动画
     * @param isOnStartView 为true时才移动镜头
     */
    void moveFenceCamera(int meter, boolean needAnimation, boolean isOnStartView);

    /**
     * Works with showWindowAndMoveCamera, which takes the view and drawable resource to show for a
     * Device.
     */
    void setShowWindow(boolean show);


    //删除电子围栏
    void deleteFence();

    //搜索电子围栏数据，进行绘制
    void searchFence(TerFence fence);

    //绘画圆形围栏
    void drawCircle(double lat, double lon, int radius);
    /**
     * Takes raw LatLng points, unlike most methods here, which take Device entities.
     */
    void drawNavLine(List<LatLng> pts);
    void clearLines(int type);
    /**
     * The panorama methods take the RelativeLayout that hosts the view; showStreetPano gets the
     * CheckBox and returns a boolean result.
     */
    void deletePanoramaView(Context context,final RelativeLayout view);
    void showPanoramaView(Context context, RelativeLayout view, Bundle savedInstanceState);
    void initPanorama(Context context);
    boolean showStreetPano(Device ele, CheckBox isShowStreetPano);


    /**
     * Takes the centre as lat and lon, plus the radius in meters as in moveFenceCamera.
     */
    void moveElectronicFenceCamera(double lat, double lon, int meter, boolean needAnimation);

    void showWindowAndMoveCamera(Device ele, boolean needMoveCamera, View view, int resourceId);

    void zoomOutWithFence(boolean isNarrow, boolean isInElectronicFenceAct);

    void luKuang(boolean isChecked);

    void onPause();
    void onResume();
    void onDestroy();
    void onStop();
    void onStart();
    /**
     * Converts a Device position to an android.graphics.Point on the screen.
     */
    Point mapLatlngToScreenLocation(Device ele);
    void showPhoneLocationInCenter(ArrayList<MoreDeviceListEntity> deviceEntities);
    /**
     * Overload of moveCamera that takes flags, not a Device; isOnStartView has the same name as in
     * moveFenceCamera.
     */
    void moveCamera(boolean needAnimation,boolean isOnStartView);
    void initMoreDeviceMap(MyOnClickListerer myOnClickListerer);
    void addMoreDeviceOverlay(ArrayList<MoreDeviceListEntity> ls, boolean needMoveCamera);
    void clearMoreDeviceSelectedState();
    int isCanTurnDeviceBy(MoreDeviceListEntity ele);
    void setMoreDeviceSelectedState(MoreDeviceListEntity ele);
    void showPhoneAndDeviceAndMineLocationInCamera(int type, boolean isAnimator, boolean needMoveCamera, boolean fromOnResume);
    void getParkingPointDevice(MyOnClickListerer onClickListerer);
    /**
     * Two overloads take a JSONObject and return one; this one also takes the TerFence, the other
     * only the radius in meters.
     */
    JSONObject drawFenceCircleFromElectronicCenter(TerFence terFence, int meter, JSONObject jsonObject);
    void hideInfoWindow();
    void addMarker(@DrawableRes int resourceId, PushMsgPollEntity ele);
    void drawRealTimeTrajectory(Boolean isStartPoint, List<Device> eles, View view);
    void drawGreenLine(List<Device> eles);
    JSONObject drawFenceCircleFromElectronicCenter( int meter, JSONObject jsonObject);
    void drawOneKeyFenceCircle(int radius, boolean isInOneKeyFence, boolean needCameraAnimator);
}
