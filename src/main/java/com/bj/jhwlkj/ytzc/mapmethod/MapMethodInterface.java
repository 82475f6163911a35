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

    int turnDeviceBy(boolean able);

    /**
     * 缩小地图
     */
    void zoomOut(boolean able);

    void mapTypeChange(boolean change);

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

    void addMarkerForPlayback(Device device);

    void removePlaybackLine();

    void removeMarkerForPlayback();

    void startAnimatorForPlayback(Device lastDevice, Device device, Context context, boolean isStart, boolean isForward,int speed,Point point1,Point point2, View.OnClickListener click,boolean mapTypeChange);

    void cancelAnimatorForPlayback();

    void moveCameraForPlayback(int listSize);

    void moveCameraShowAllPointsForPlayback();

    /**
     * 移动电子围栏相机
     * @param type
     * @param isCreateFence   是否正在画新电子围栏状态
     * @param first
     */
    void moveFenceCamera(int type, boolean isCreateFence, boolean first);

    void setShowWindow(boolean show);


    //删除电子围栏
    void deleteFence();

    //搜索电子围栏数据，进行绘制
    void searchFence(TerFence fence);

    //绘画圆形围栏
    void drawCircle(double lat, double lon, int radius);
    void drawNavLine(List<LatLng> pts);
    void clearLines(int type);
    void deletePanoramaView(Context context,final RelativeLayout view);
    void showPanoramaView(Context context, RelativeLayout view, Bundle savedInstanceState);
    void initPanorama(Context context);
    boolean showStreetPano(Device ele, CheckBox isShowStreetPano);


    void moveElectronicFenceCamera(double lat, double lon, int type, boolean isCreateFence);

    void showWindowAndMoveCamera(Device ele, boolean isOnePoint, View view, int delay);

    void zoomOutWithFence(boolean isAllInOnePage, boolean isStartGetPhoneLatLon);

    void luKuang(boolean able);

    void onPause();
    void onResume();
    void onDestroy();
    void onStop();
    void onStart();
    Point mapLatlngToScreenLocation(Device ele);
    void showPhoneLocationInCenter(ArrayList<MoreDeviceListEntity> deviceEntities);
    void moveCamera(boolean isMovePhoneLocationToCenter,boolean isShowRoad);
    void initMoreDeviceMap(MyOnClickListerer myOnClickListerer);
    void addMoreDeviceOverlay(ArrayList<MoreDeviceListEntity> ls, boolean isOne);
    void clearMoreDeviceSelectedState();
    int isCanTurnDeviceBy(MoreDeviceListEntity ele);
    void setMoreDeviceSelectedState(MoreDeviceListEntity ele);
    void showPhoneAndDeviceAndMineLocationInCamera(int type, boolean isOnePhone, boolean moveNvi, boolean isMesureTwo);
    void getParkingPointDevice(MyOnClickListerer onClickListerer);
    JSONObject drawFenceCircleFromElectronicCenter(TerFence pan, int number, JSONObject panoJson);
    void hideInfoWindow();
    void addMarker(@DrawableRes int app_point, PushMsgPollEntity ele);
    void drawRealTimeTrajectory(Boolean siClick, List<Device> eles, View iv);
    void drawGreenLine(List<Device> eles);
    JSONObject drawFenceCircleFromElectronicCenter( int number, JSONObject panoJson);
    void drawOneKeyFenceCircle(int radius, boolean isFirstEntry, boolean isDelete);
}
