/*
 * Implements the app's map operations on the Baidu map SDK: it builds a map view inside a given
 * layout and follows the phone's location. It also draws the device marker with its info window,
 * fence circles, playback and real-time tracks animated with ValueAnimator, navigation lines, a
 * multi-device view that switches to marker clustering above 50 devices, and street panoramas.
 * initMap must run before initView, which builds the view from the stored context, and initView
 * before the other map calls, which all go through the BaiduMap it obtains. Calls share state
 * through fields: the car position from setData, the phone position written by the location
 * listener, the fence center and radius, the current overlays, the selected device and the running
 * animator. The lifecycle methods forward to the map view and the location client, and onDestroy
 * releases them.
 */
package com.bj.jhwlkj.ytzc.mapmethod;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.panoramaview.PanoramaRequest;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.clusterutil.clustering.view.DefaultClusterRenderer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.activity.devicelist.DeviceItemDetailActivity;
import com.bj.jhwlkj.ytzc.activity.main.moredevicelocation.MoreDeviceLocationActivity;
import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.base.MyOnClickListerer;
import com.bj.jhwlkj.ytzc.custom.MyToast;
import com.bj.jhwlkj.ytzc.custom.moredevices.MyItem;
import com.bj.jhwlkj.ytzc.custom.moredevices.OnDeviceStatusChangeListener;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.entity.MoreDeviceListEntity;
import com.bj.jhwlkj.ytzc.entity.PushMsgPollEntity;
import com.bj.jhwlkj.ytzc.entity.TerFence;
import com.bj.jhwlkj.ytzc.util.BaiduMapUtil;
import com.bj.jhwlkj.ytzc.util.LogUtil;
import com.bj.jhwlkj.ytzc.util.SPUtils;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduMapMethod implements MapMethodInterface, OnGetGeoCoderResultListener, OnDeviceStatusChangeListener, BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapRenderCallback {

    /**
     * Bearing in degrees of the last finished playback segment; zeroed when a playback starts with
     * isStart and written by the animator's end listener.
     */
    private double directionOld;
    /**
     * The animator most recently started by startAnimatorForPlayback or drawRealTimeTrajectory;
     * each call replaces it, cancelAnimatorForPlayback ends it and onDestroy cancels it.
     */
    private ValueAnimator valueAnimator;
    private Fragment mFragment;
    /**
     * Car image created lazily in the start-point branch of drawRealTimeTrajectory;
     * addMarkerForPlayback and removePlaybackLine take it off the map view before redrawing.
     */
    private ImageView ivCheZi;
    private BMapManager mBMapManager;
    //地图的view
    private ViewGroup mMapView = null;
    private BaiduMapUtil mMapUtil = new BaiduMapUtil();
    //定位之后的坐标
    private LatLng mpoint;
    private BaiduMap mBaiduMap;
    /**
     * Center of the fence currently shown; set by searchFence from the saved fence string, by
     * createFence and by drawOneKeyFenceCircle from the car position, and null when there is no
     * fence.
     */
    private LatLng oneKeyFenceLatLng;
    /**
     * Turns true two seconds after initListen; until then (unless mStartGetPhoneLatlon is set)
     * location fixes only update mpoint and draw nothing.
     */
    private boolean isPositionStart = false;
    /**
     * Device info window built by showWindowAndMoveCamera; kept so that a tap on the my-location
     * icon or on a marker without a stop-point device can show it again.
     */
    private InfoWindow mInfoWindow;
    /**
     * Device position taken from setData; a null value makes locationIsNull report true and most
     * fence and camera helpers skip or fail quietly.
     */
    private LatLng mCarLatlng;
    private Device mDevice;
    /**
     * Red straight line from the car to the fence center; replaced on each redraw and removed by
     * deleteFence.
     */
    private Overlay lineOverlay;
    /**
     * The single fence circle on the map; drawCircle and drawOneKeyFenceCircle both replace it,
     * and a non-null value is what makes the gesture listener redraw the circle after a zoom.
     */
    private Overlay oneKeyFenceOverlay;
    private Context context;
    /**
     * Device icon marker added by showWindowAndMoveCamera; removed at the start of the next call
     * so only one exists.
     */
    private Overlay overlay;
    /**
     * Growing progress line of playback or real-time tracking; each redraw adds the new polyline
     * first and only then removes the previous one, so there is no frame without a line.
     */
    private Overlay currentLineOverlay;
    /**
     * Moving car marker shared by playback and real-time tracking; the animator listeners recreate
     * it at the segment start whenever it has been removed.
     */
    private Marker mCarMarkerPlayback;
    private String cityName;

    /**
     * After drawPlaybackLine or drawNavLine it holds every point of the drawn route in order;
     * moveCameraForPlayback indexes into it and moveCameraShowAllPointsForPlayback fits all of it.
     */
    List<LatLng> mPoints = new ArrayList<LatLng>();//播放分镜使用
    /**
     * Cluster items rebuilt by addMoreDeviceOverlay in clustering mode; cleared whenever the
     * device list is redrawn or emptied.
     */
    private List myItems;

    private LocationClient mLocClient;
    /**
     * Registered with the location client the first time startPosition runs.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Whether showWindowAndMoveCamera should open the info window; map and POI taps clear it,
     * my-location taps, setShowWindow and parking-point marker taps set it.
     */
    private boolean isShowWindow = true;
    /**
     * During reverse playback the start point is appended to currentLineSrc only on the first
     * reverse step; a forward step sets this back to true.
     */
    private boolean firstFanXiang = true;
    private ClusterManager mClusterManager;
    private boolean hasStreetPano;
    /**
     * Second switch, besides isPositionStart, that lets location fixes draw the my-location layer
     * and save the position.
     */
    private Boolean mStartGetPhoneLatlon = false;
    private PanoramaViewListener mPanoramaViewListener;
    private RelativeLayout mParent;
    /**
     * True when the current map status change began with reason code 1, treated here as a user
     * gesture; only then does the end of the change redraw the fence circle.
     */
    private boolean isFromGesture;
    /**
     * Chooses the fence fill: alpha 10 when zoomed beyond level 17, alpha 30 otherwise.
     */
    private boolean isBigger17;
    private List<LatLng> greenLinePoints;
    /**
     * Last device list given to addMoreDeviceOverlay; selection changes redraw from it and
     * turnDeviceBy steps through its order.
     */
    private ArrayList<MoreDeviceListEntity> mMoreDeviceListLocationDatas;
    /**
     * Selected device in the multi-device view, either a tapped map marker or a Marker built by
     * reflection; its extra info bundle carries the entity under "MoreDeviceListEntity", and plain
     * (non-clustered) drawing matches devices against it by TerId.
     */
    private Marker mTempMoreDeviceMarker;
    private MyOnClickListerer mMoreDeviceOnclickListener;
    private BaiduMap.OnMarkerClickListener mMoreDeviceMarkerClickListener;
    /**
     * Selected device entity in clustering mode; addMoreDeviceOverlay draws the device with this
     * TerId as a separate highlighted marker instead of a cluster item.
     */
    private MoreDeviceListEntity mTempEntity;
    private ValueAnimator.AnimatorUpdateListener mPlaybackAnimatorUpdateListener;
    private AnimatorListenerAdapter mPlaybackAnimatorListenerAdapter;
    private ValueAnimator.AnimatorUpdateListener mRealtimeAnimatorUpdateListener;
    /**
     * Fence radius in meters parsed by searchFence; gesture and button zooms redraw the circle
     * with it, truncated to int.
     */
    private float mOneKeyFenceMeter = 0;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    View mMoreDeviceBackgroundOverlayView = null;
    /**
     * Parallel icon arrays indexed by RunStatus minus one: RunStatus 1 uses index 0, 2 uses index
     * 1, 3 uses index 2, and any other status reuses the index 2 bubbles with a separate device
     * icon.
     */
    private int[] mDeviceIconIds = new int[]{R.drawable.baidumap_device_icon_moving, R.drawable.baidumap_device_icon_stop, R.drawable.baidumap_device_icon_offline};
    private int[] mPopupIconIds = new int[]{R.drawable.baidumap_icon_paopao_moving, R.drawable.baidumap_icon_paopao_stop, R.drawable.baidumap_icon_paopao_offline};
    private int[] mPopupIconPressedIds = new int[]{R.drawable.baidumap_icon_paopao_moving_checked, R.drawable.baidumap_icon_paopao_stop_checked, R.drawable.baidumap_icon_paopao_offline_checked};
    /**
     * Set by every non-empty addMoreDeviceOverlay call: 51 devices switch to clustering, 50 or
     * fewer are drawn as plain markers.
     */
    private boolean isMoreThan50;

    /**
     * Initializes the SDK with the application context and keeps the given context, which initView
     * uses to create the map view, so this must run first.
     */
    @Override
    public void initMap(Context context) {
        this.context = context;
        SDKInitializer.initialize(context.getApplicationContext());

    }

    /**
     * Creates the map view, fills the given RelativeLayout with it, restores the last saved phone
     * position as the start camera and installs the status listener that redraws the fence after
     * gesture zooms.
     */
    @Override
    public void initView(Fragment fragment, View viewRoot) {
        // DeviceItemDetailActivity on API 19 or higher gets a TextureMapView; every other context
        // gets a plain MapView.
        if (context instanceof DeviceItemDetailActivity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mMapView = new TextureMapView(context);
        } else {
            mMapView = new MapView(context);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout map = (RelativeLayout) viewRoot;
        map.addView(mMapView, params);
        mMapView.setClickable(true);
        mMapView.setFocusable(true);

        BaiduMapUtil.hideZoomView(mMapView);

        // The BaiduMap controller comes from whichever view type was created; the rest of the
        // class uses it for all drawing.
        if (mMapView instanceof TextureMapView) {
            mBaiduMap = ((TextureMapView) mMapView).getMap();
        } else if (mMapView instanceof MapView) {
            mBaiduMap = ((MapView) mMapView).getMap();
        }


        try {
            // Positions saved by the location listener are read back as strings defaulting to
            // "0.0"; a parse failure is caught and the map keeps its default state.
            String latS = SPUtils.getString(context, "point_lat", "0.0");
            String lonS = SPUtils.getString(context, "point_lon", "0.0");

            Double lat = Double.valueOf(latS);
            Double lon = Double.valueOf(lonS);

            // Both values must be nonzero to center the camera; for example a saved pair
            // "39.9"/"116.4" opens at that point with zoom 15, while a missing or zero value only
            // sets zoom 15.
            if (lat != 0.0 && lon != 0.0) {
                LatLng latLng = new LatLng(lat, lon);
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(15).build());
                mBaiduMap.setMapStatus(mapStatusUpdate);
            } else {
                //设置缩放比例,更新地图状态
                MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
                mBaiduMap.setMapStatus(msu);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        //此处设置关闭旋转和俯视手势
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);


        // Returning false leaves the click unconsumed, so the SDK's default marker handling still
        // runs; initMoreDeviceMap, initCluster and getParkingPointDevice replace this listener
        // later.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        });

        // Tapping the my-location icon reopens the last device info window and re-enables showing
        // it.
        mBaiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
            @Override
            public boolean onMyLocationClick() {
                if (mInfoWindow != null) {
                    mBaiduMap.showInfoWindow(mInfoWindow);
                    isShowWindow = true;
                }
                return false;
            }
        });

        //监听地图的滑动
        BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
                // Records the reason code so onMapStatusChangeFinish can tell a gesture from a
                // programmatic camera move.
                if (1 == i) {
                    isFromGesture = true;
                } else {
                    isFromGesture = false;
                }
                LogUtil.e("zoomlevel-gesture", isFromGesture);
            }

            //拖动完毕后
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // The zoom is truncated: 17.9 counts as 17 and keeps the darker fill, 18.2 counts
                // as 18 and selects the lighter one.
                if (isFromGesture && oneKeyFenceOverlay != null) {
                    int level = (int) mapStatus.zoom;
                    if (level > 17) {
                        isBigger17 = true;
                    } else {
                        isBigger17 = false;
                    }
                    // Redraws with the stored radius and without recentering or moving the camera,
                    // which also redraws the car-to-center line.
                    drawOneKeyFenceCircle((int) mOneKeyFenceMeter, false, false);
                    LogUtil.e("zoomlevel-gesture-draw", isFromGesture + "level= " + mapStatus.zoom);
                }
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

        };
        mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);
    }


    /**
     * Keeps the fragment, hides the info window on any map or POI tap, and enables location
     * drawing after a two-second delay.
     */
    @Override
    public void initListen(Fragment fragment, View viewRoot) {
        this.mFragment = fragment;

        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {

            }
        });

        //设置点击监听
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Clearing the flag keeps later showWindowAndMoveCamera calls from reopening the
                // window until something sets it again.
                mBaiduMap.hideInfoWindow();
                isShowWindow = false;
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                mBaiduMap.hideInfoWindow();
                isShowWindow = false;
                return false;
            }
        });

        // This Handler posts to the looper of the calling thread; after 2000 ms location fixes
        // start updating the my-location layer and the saved position.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isPositionStart = true;
            }
        }, 2000);
    }

    /**
     * Prepares the multi-device view: any map touch stops the activity's camera following, the
     * shared bubble template is inflated once, and marker taps select a device.
     */
    @Override
    public void initMoreDeviceMap(MyOnClickListerer listener) {

        // Only a MoreDeviceLocationActivity context has the flag; other contexts ignore touches
        // here.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                if (context instanceof MoreDeviceLocationActivity) {
                    ((MoreDeviceLocationActivity) context).mIsMoveCamera = false;
                }
            }
        });


        mMoreDeviceOnclickListener = listener;
        // One template view is reused for every device bubble; each marker's icon is a bitmap
        // snapshot taken right after the template is set up for that device.
        if (mMoreDeviceBackgroundOverlayView == null) {
            mMoreDeviceBackgroundOverlayView = View.inflate(context, R.layout.baidumap_item_for_more_device, null);
            mMoreDeviceBackgroundOverlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }


        // Kept in a field so addMoreDeviceOverlay can reinstall it when leaving clustering mode; a
        // marker without the "MoreDeviceListEntity" bundle is ignored.
        mBaiduMap.setOnMarkerClickListener(mMoreDeviceMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle bundle = marker.getExtraInfo();
                if (bundle != null) {
                    Serializable serializable = bundle.getSerializable("MoreDeviceListEntity");
                    if (serializable != null && serializable instanceof MoreDeviceListEntity) {
                        MoreDeviceListEntity moreDeviceListEntity = (MoreDeviceListEntity) serializable;

                        if (listener != null) {
                            listener.onClick(moreDeviceListEntity);
                        }
                        mTempMoreDeviceMarker = marker;

                        //非聚合时刷新选中背景气泡
                        if (!isMoreThan50) {
                            addMoreDeviceOverlay(mMoreDeviceListLocationDatas, false);
                        }
                        // The camera recenters on the tapped marker after the redraw, whether or
                        // not the view is clustered.
                        MapStatusUpdate u1 = MapStatusUpdateFactory.newLatLng(marker.getPosition());
                        mBaiduMap.animateMapStatus(u1);
                        LogUtil.e("ItemClick", "setOnMarkerClickListener");
                    }
                }


                return false;
            }
        });

    }

    /**
     * 交通路况开关
     *
     * @param isChecked
     */
    @Override
    public void luKuang(boolean isChecked) {
        if (isChecked) {
            //实时路况开
            mBaiduMap.setTrafficEnabled(true);
        } else {
            //实时路况关
            mBaiduMap.setTrafficEnabled(false);
        }
    }

    /**
     * 地图的放大与缩小
     *
     * @param isNarrow               true执行缩小，false：执行放大
     * @param isInElectronicFenceAct 是否电子围栏页面的放大与缩小
     */
    @Override
    public void zoomOutWithFence(boolean isNarrow, boolean isInElectronicFenceAct) {
        // Zooms one level and, on the fence page, redraws the fence circle with a fill that
        // depends on the zoom level read before the zoom runs.
        try {
            if (isNarrow) {
                // Truncated pre-zoom level: at 18.5 the level is 18, so zooming out redraws with
                // isBigger17 false; at 19.2 the level is 19 and no redraw happens.
                int zoomLevel = (int) mBaiduMap.getMapStatus().zoom;
                LogUtil.e("zoomlevel-out", zoomLevel);
                if (zoomLevel > 0) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
                    // The early return changes nothing here, since nothing follows in the method.
                    if (zoomLevel <= 18 && isInElectronicFenceAct) {
                        isBigger17 = false;
                        drawOneKeyFenceCircle((int) mOneKeyFenceMeter, false, false);
                        return;
                    }
                } else {
                    MyToast.makeText("已经缩至最小！");
                }
            } else {
                // Zooming in from level 17 or more on the fence page selects the lighter fill;
                // from 17.3 the map goes to about 18.3 and the circle redraws at alpha 10.
                int zoomLevel = (int) mBaiduMap.getMapStatus().zoom;
                LogUtil.e("zoomlevel-in", zoomLevel);
                if (zoomLevel <= 26) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
                    // Zooming in below level 17 leaves isBigger17 and the circle as they are.
                    if (zoomLevel >= 17 && isInElectronicFenceAct) {
                        isBigger17 = true;
                        drawOneKeyFenceCircle((int) mOneKeyFenceMeter, false, false);
                    }
                } else {
                    MyToast.makeText("已经放至最大！");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same one-level zoom without any fence handling; it compares the unrounded float zoom against
     * 0 and 26.
     */
    @Override
    public void zoomOut(boolean isZoomOut) {
        try {
            if (isZoomOut) {
                // At zoom 0 or less a toast reports the minimum instead of zooming out.
                if (mBaiduMap.getMapStatus().zoom > 0) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
                } else {
                    MyToast.makeText("已经缩至最小！");
                }
            } else {
                if (mBaiduMap.getMapStatus().zoom <= 26) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
                } else {
                    MyToast.makeText("已经放至最大！");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 控制地图模式：卫星地图、普通地图
     *
     * @param isEnable false：普通地图；true：卫星地图
     */
    @Override
    public void mapTypeChange(boolean isEnable) {

        // Both modes first animate the overlook angle back to 0 over 1000 ms and then switch the
        // layer, normal or satellite.
        try {
            if (mBaiduMap != null) {
                if (isEnable) {//卫星地图
                    MapStatus.Builder builder = new MapStatus.Builder();
                    float overlook = 0;
                    builder.overlook(overlook);
                    MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(builder.build());
                    mBaiduMap.animateMapStatus(u, 1000);
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                } else {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    float overlook = 0;
                    builder.overlook(overlook);
                    MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(builder.build());
                    mBaiduMap.animateMapStatus(u, 1000);
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Forwards the pause to whichever view type initView created.
        if (mMapView != null) {
            if (mMapView instanceof TextureMapView) {
                ((TextureMapView) mMapView).onPause();
            } else if (mMapView instanceof MapView) {
                ((MapView) mMapView).onPause();
            }
        }
    }

    /**
     * Stops location updates while the screen is stopped; onStart restarts them if the client
     * exists.
     */
    @Override
    public void onStop() {
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }

    @Override
    public void onStart() {
        if (mLocClient != null) {
            mLocClient.start();
        }
    }

    /**
     * initView must have run, since anything that is not a TextureMapView is cast to MapView here.
     */
    @Override
    public void onResume() {
        if (mMapView instanceof TextureMapView) {
            ((TextureMapView) mMapView).onResume();
        } else {
            ((MapView) mMapView).onResume();
        }
    }

    /**
     * Stops location, drops references, cancels the animator, clears the map, destroys the map
     * view and the panorama, and empties the panorama parent; context and mMapUtil become null, so
     * methods that use them cannot run afterwards.
     */
    @Override
    public void onDestroy() {
        if (mLocClient != null) {
            mLocClient.stop();
        }

        if (mDevice != null) {
            mDevice = null;
        }
        if (mCarLatlng != null) {
            mCarLatlng = null;
        }
        if (mpoint != null) {
            mpoint = null;
        }
        if (mMapUtil != null) {
            mMapUtil = null;
        }
        if (oneKeyFenceLatLng != null) {
            oneKeyFenceLatLng = null;
        }
        if (lineOverlay != null) {
            lineOverlay = null;
        }
        if (oneKeyFenceOverlay != null) {
            oneKeyFenceOverlay = null;
        }
        if (ivCheZi != null) {
            ivCheZi = null;
        }
        if (overlay != null) {
            overlay = null;
        }
        if (myListener != null) {
            myListener = null;
        }
        if (mPanoramaViewListener != null) {
            mPanoramaViewListener = null;
        }
        if (mRealtimeAnimatorUpdateListener != null) {
            mRealtimeAnimatorUpdateListener = null;
        }
        if (mPlaybackAnimatorListenerAdapter != null) {
            mPlaybackAnimatorListenerAdapter = null;
        }
        if (mPlaybackAnimatorUpdateListener != null) {
            mPlaybackAnimatorUpdateListener = null;
        }
        if (context != null) {
            context = null;
        }
        if (mInfoWindow != null) {
            mInfoWindow = null;
        }
        if (currentLineOverlay != null) {
            currentLineOverlay = null;
        }
        if (mCarMarkerPlayback != null) {
            mCarMarkerPlayback = null;
        }
        if (mBMapManager != null) {
            mBMapManager = null;
        }

        // The lists are emptied before being dropped; currentLineSrc is only emptied because it is
        // a field-initialized list.
        if (mPoints != null) {
            mPoints.clear();
            mPoints = null;
        }
        if (greenLinePoints != null) {
            greenLinePoints.clear();
            greenLinePoints = null;
        }
        if (currentLineSrc != null) {
            currentLineSrc.clear();
        }
        // Cancelling the animator before the map is cleared stops update callbacks from adding
        // overlays to a map being torn down.
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }

        // Disables the my-location layer, removes every overlay and detaches the click listener
        // before the view itself is destroyed.
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
            mBaiduMap.clear();
            //反LEAK
            mBaiduMap.setOnMapClickListener(null);
        }

        // The TextureMapView destroy call is wrapped so an exception there does not stop the
        // panorama and parent cleanup below.
        if (mMapView != null) {
            if (mMapView instanceof TextureMapView) {
                TextureMapView textureMapView = (TextureMapView) mMapView;
                try {
                    textureMapView.onDestroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (mMapView instanceof MapView) {
                MapView mapView = (MapView) mMapView;
                mapView.onDestroy();
            }

        }

        if (mMapView != null) {
            mMapView = null;
        }

        // The panorama listener is detached before destroy, then the view reference is dropped.
        if (mPanoView != null) {

            mPanoView.setPanoramaViewListener(null);
            mPanoView.destroy();
            mPanoView = null;
            LogUtil.e("GC", "我执行了GC-mPanoView");
        }
        if (mRequest != null) {
            mRequest = null;
        }
        if (mParent != null) {
            mParent.removeAllViews();
            mParent.destroyDrawingCache();
            mParent = null;
        }
    }

    /**
     * The device must not be null; its lat/lon become the car position that fences, navigation and
     * camera helpers use.
     */
    @Override
    public void setData(Device device) {
        mDevice = device;
        mCarLatlng = new LatLng(mDevice.getLat(), mDevice.getLon());
    }

    /**
     * True when either the car position or the map controller is missing.
     */
    @Override
    public boolean locationIsNull() {
        return mCarLatlng == null || mBaiduMap == null;
    }


    /**
     * Parses a saved fence of the form "lon,lat;radius": "116.40,39.90;500" gives center (39.90,
     * 116.40) and radius 500; a null fence clears the center but keeps the radius and any
     * overlays.
     */
    @Override
    public void searchFence(TerFence mTerFence) {

        if (mTerFence != null) {
            // The string must contain ";" and ","; a shorter string throws out of this method.
            String bRegion = mTerFence.getBaiduLatLngRadius();
            String[] locationArrray = bRegion.split(";");
            String indexZero = locationArrray[0];
            String[] split = indexZero.split(",");
            double clat = Double.parseDouble(split[1]);
            double clon = Double.parseDouble(split[0]);
            oneKeyFenceLatLng = new LatLng(clat, clon);
            mOneKeyFenceMeter = Float.valueOf(locationArrray[1]);
        } else {
            oneKeyFenceLatLng = null;
        }


    }

    /**
     * A new fence is centered on the car, and the camera fits a 300 m radius around it with
     * animation; it needs mCarLatlng to be set.
     */
    @Override
    public void createFence() {
        oneKeyFenceLatLng = mCarLatlng;
        moveFenceCamera(300, true, true);
    }

    /**
     * Removes the circle and the car-to-center line; the stored center and radius stay.
     */
    @Override
    public void deleteFence() {
        if (oneKeyFenceOverlay != null) {
            oneKeyFenceOverlay.remove();
            oneKeyFenceOverlay = null;
        }
        if (lineOverlay != null) {
            lineOverlay.remove();
            lineOverlay = null;
        }
    }


    /**
     * Draws a fence circle with a red 2 px border and alpha 80 fill at z-index 7.
     */
    @Override
    public void drawCircle(double lat, double lon, int meter) {
        LatLng latLng = new LatLng(lat, lon);
        // The previous circle is removed first, so a fence drawn here replaces a one-key fence
        // circle and the reverse.
        CircleOptions circleOptions = new CircleOptions().radius(meter).center(latLng).fillColor(Color.argb(80, 255, 0, 0)).zIndex(7).stroke(new Stroke(2, 0xFFFF0000));
        if (oneKeyFenceOverlay != null) {
            oneKeyFenceOverlay.remove();
            oneKeyFenceOverlay = null;
        }
        oneKeyFenceOverlay = mBaiduMap.addOverlay(circleOptions);
    }


    /**
     * 地图画圆圈的方法
     *
     * @param meter              圆圈半径的数值
     * @param isInOneKeyFence    为true时以车辆位置作为围栏中心
     * @param needCameraAnimator 是否移动镜头显示围栏
     */
    @Override
    public void drawOneKeyFenceCircle(int meter, boolean isInOneKeyFence, boolean needCameraAnimator) {
        // Draws the car-to-center line and the fence circle, optionally moving the center to the
        // car and fitting the camera.
        List<LatLng> list = new ArrayList<>();
        // With isInOneKeyFence the center follows the car, so a null car position also clears the
        // center and only the early return below runs.
        if (isInOneKeyFence) {
            oneKeyFenceLatLng = mCarLatlng;
        }
        // The line needs the map, the car and the center; without the car the circle is still
        // drawn.
        if (mBaiduMap != null && mCarLatlng != null && oneKeyFenceLatLng != null) {
            list.add(mCarLatlng);
            list.add(oneKeyFenceLatLng);
            OverlayOptions ooPolyline = new PolylineOptions().width(4).color(0xFFFF0000).points(list);

            if (lineOverlay != null) {
                lineOverlay.remove();
                lineOverlay = null;
            }
            lineOverlay = mBaiduMap.addOverlay(ooPolyline);
        }
        // No center means no circle.
        if (oneKeyFenceLatLng == null) {
            return;
        }
        CircleOptions circleOptions = null;
        // The circle has no stroke, only a translucent red fill whose alpha is chosen by the zoom
        // flag.
        if (isBigger17) {
            circleOptions = new CircleOptions().radius(meter).center(oneKeyFenceLatLng).fillColor(Color.argb(10, 255, 0, 0)).zIndex(7);
        } else {
            circleOptions = new CircleOptions().radius(meter).center(oneKeyFenceLatLng).fillColor(Color.argb(30, 255, 0, 0)).zIndex(7);
        }


        if (oneKeyFenceOverlay != null) {
            oneKeyFenceOverlay.remove();
            oneKeyFenceOverlay = null;
        }
        oneKeyFenceOverlay = mBaiduMap.addOverlay(circleOptions);

        // Fits the camera around the fence center with the radius margin used by
        // moveElectronicFenceCamera.
        if (needCameraAnimator) {
            moveElectronicFenceCamera(oneKeyFenceLatLng.latitude, oneKeyFenceLatLng.longitude, meter, true);
        }

    }

    /**
     * 定位自己点的方法
     */
    @Override
    public void startPosition() {

        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        if (mLocClient == null) {
            // First call creates the client with GPS on, bd09ll coordinates and a 15000 ms scan
            // span, so fixes repeat every 15 seconds after start.
            mLocClient = new LocationClient(context);
            mLocClient.registerLocationListener(myListener);

            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            option.setScanSpan(15 * 1000);
            mLocClient.setLocOption(option);
            mLocClient.start();
        } else {
            // Later calls only ask the running client for one more fix.
            mLocClient.requestLocation();
        }


        Log.e("LocationFragment", "startPosition执行完毕");

    }

    /**
     * 一键式导航开启app的方法
     *
     * @param way
     */
    @Override
    public void startAppNavigation(final int way) {
        // Opens the Baidu Maps app toward the car: way 0 walks from the phone position, way 1
        // plans a transit route, any other value plans a driving route.
        try {

            if (mCarLatlng == null) {
                MyToast.makeText(context.getString(R.string.car_location_null));
                return;
            }

            // When the app is missing, a dialog offers a download page instead of navigating; the
            // calls below are skipped.
            boolean isInstall = false;
            isInstall = mMapUtil.isAppInstalled(context, "com.baidu.BaiduMap");
            if (!isInstall) {
                // Confirm opens the download link in a browser through ACTION_VIEW; cancel only
                // dismisses.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("本操作需要安装地图app,您尚未安装百度地图app或app版本过低，请安装新版本百度地图？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri
                                .parse("http://p.gdown.baidu.com/5711bd419fb1e8eed49d882c24b6b1334611648a88e19aa9e310f48aac99033d04f61d44ec9500b671165538009e78cde36eefeba35181b595ba86dee4977f0ed5d3e2d3d833ce3d1d90ac74c940534c5e612dbdfb89e5263088fe99e6b251615efb03f761d4463e0b273e83571e8ed1ad00b5ebc69bd5ee6199e9e766e92fcd3ac2b3c32934aec0b0b0e3dec6bff4c99e38f21a36d3ef1872eac41887d6217975f46d20fc43e1abc1250aa4f4faf97135e2b60fe9e2f60e5ba49f82138b49fb1741b24c707b7252db387317c6887565b023a15f30220b2c8547f43c31ac26267864acfde469d978cf9140095cb25d346882dc901bf8c2b9"));
                        context.startActivity(intent);
                        return;
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            // Each route-plan call is wrapped so a failure to open the app still reaches
            // BaiduMapRoutePlan.finish.
            if (isInstall) {
                if (way == 0) {
                    // Walking navigation uses mpoint as the start, so it depends on a location fix
                    // having arrived.
                    NaviParaOption para = new NaviParaOption().startPoint(mpoint).endPoint(mCarLatlng);
                    BaiduMapNavigation.openBaiduMapWalkNavi(para, context);
                } else if (way == 1) {
                    // Transit and driving routes start from a named start point rather than
                    // coordinates and end at the car.
                    RouteParaOption para = new RouteParaOption().startName("我的位置").endPoint(mCarLatlng).busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);

                    try {
                        BaiduMapRoutePlan.openBaiduMapTransitRoute(para, context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Called after every route-plan request, whether or not it succeeded.
                    BaiduMapRoutePlan.finish(context);
                } else {


                    RouteParaOption para = new RouteParaOption().startName("我的位置").endPoint(mCarLatlng).busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);

                    try {
                        BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BaiduMapRoutePlan.finish(context);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the caller decide whether the next showWindowAndMoveCamera call opens the info window.
     */
    @Override
    public void setShowWindow(boolean isShowWindow) {
        this.isShowWindow = isShowWindow;

    }

    /**
     * 显示设备标记和信息窗口
     *
     * @param device
     * @param needMoveCarmera 是否将镜头移到设备位置
     * @param view            信息窗口的view
     */
    @Override
    public void showWindowAndMoveCamera(Device device, final boolean needMoveCarmera, View view, int resourceId) {
        // Draws the device icon and its info window at the device position, optionally centering
        // the camera; the previous icon is removed first.
        if (overlay != null) {
            overlay.remove();
            overlay = null;
        }

        final LatLng point = new LatLng(device.getLat(), device.getLon());

        // The camera move is animated and any failure is only logged.
        if (needMoveCarmera) {
            try {
                //屏幕中心点移到定位地方
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // A resourceId of -1 means no icon marker, only the info window.
        if (resourceId != -1) {
            //构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(resourceId);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions().anchor(0.5f, 0.5f).position(point).icon(bitmap);
            //在地图上添加Marker，并显示
            overlay = mBaiduMap.addOverlay(option);
        }


        // The window is a bitmap of the given view, shifted 70 px above the point; its click
        // listener does nothing.
        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), point, -70, new InfoWindow.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick() {
            }
        });


        // The window is stored even when hidden, so a later my-location tap can still show it.
        if (isShowWindow) {
            mBaiduMap.showInfoWindow(mInfoWindow);
        }
        System.gc();
        System.runFinalization();
    }

    /**
     * 移动镜头，使手机和车辆位置都在视野内
     *
     * @param needAnimation 是否需要动画，有动画移动比较缓慢
     * @param isOnStartView 为true时才移动镜头
     */
    @Override
    public void moveCamera(boolean needAnimation, boolean isOnStartView) {
        // Fits both the phone and the car on screen, centered on their midpoint; if either
        // position is null the exception is caught and the camera stays.
        try {
            LatLng latLngPhone = mpoint;
            LatLng latLngCar = mCarLatlng;

            // When isOnStartView is false nothing moves.
            if (isOnStartView) {
                //中点经纬度
                double midLat = (latLngPhone.latitude + latLngCar.latitude) / 2;
                double midLon = (latLngPhone.longitude + latLngCar.longitude) / 2;
                LatLng latLngMid = new LatLng(midLat, midLon);

                //最远距离
                double distance = DistanceUtil.getDistance(latLngPhone, latLngCar);
                // The box half-size is 1.3 times the converted full distance: for a 2000 m gap
                // each point lies 1000 m from the midpoint, while the box reaches 1.3 ×
                // distanceToDegrees(2000) from it.
                double degrees = mMapUtil.distanceToDegrees(distance) * 1.3;

                // Four points north, south, east and west of the center define a square;
                // newLatLngBounds then picks the zoom that shows it.
                LatLng north = new LatLng(latLngMid.latitude + degrees, latLngMid.longitude);
                LatLng south = new LatLng(latLngMid.latitude - degrees, latLngMid.longitude);
                LatLng east = new LatLng(latLngMid.latitude, latLngMid.longitude + degrees);
                LatLng west = new LatLng(latLngMid.latitude, latLngMid.longitude - degrees);

                LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();

                mBuilder.include(north);
                mBuilder.include(south);
                mBuilder.include(east);
                mBuilder.include(west);

                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(mBuilder.build());
                if (needAnimation) {
                    mBaiduMap.animateMapStatus(mapStatusUpdate);
                } else {
                    mBaiduMap.setMapStatus(mapStatusUpdate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    /**
     * Stores the city name from a reverse geocode result; on error a toast is shown and cityName
     * keeps its old value.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        //获取地理编码结果
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(context, "GetReverseGeoCodeResult Error", Toast.LENGTH_LONG).show();
            return;
        }
        cityName = result.getAddressDetail().city;
    }

    /**
     * 移动镜头，以车辆为中心显示围栏和车辆
     *
     * @param meter         围栏半径
     * @param needAnimation 是否需要动画
     * @param isOnStartView 为true时才移动镜头
     */
    @Override
    public void moveFenceCamera(int meter, boolean needAnimation, boolean isOnStartView) {
        // Fits the fence and the car on screen, centered on the car; isOnStartView false skips the
        // move.
        try {
            LatLng latLngFence = oneKeyFenceLatLng;
            LatLng latLngCar = mCarLatlng;
            // Reading positions happens before this check, but nothing moves until isOnStartView
            // is true.
            if (!isOnStartView) {
                return;
            }
            // The half-size is the fence-to-car distance plus the radius enlarged by 30%: radius
            // 300 gives 390 m, and a car 100 m from the center gives distanceToDegrees(490).
            double distance = DistanceUtil.getDistance(latLngFence, latLngCar);
            //半径放大0.3倍留出边距
            int extendMeter = (int) (0.3 * meter + meter);
            double degrees = mMapUtil.distanceToDegrees(distance + extendMeter);

            // Unlike moveElectronicFenceCamera, the square is centered on the car, not on the
            // fence center.
            LatLng north = new LatLng(latLngCar.latitude + degrees, latLngCar.longitude);
            LatLng south = new LatLng(latLngCar.latitude - degrees, latLngCar.longitude);
            LatLng east = new LatLng(latLngCar.latitude, latLngCar.longitude + degrees);
            LatLng west = new LatLng(latLngCar.latitude, latLngCar.longitude - degrees);

            LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();
            mBuilder.include(north);
            mBuilder.include(south);
            mBuilder.include(east);
            mBuilder.include(west);

            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(mBuilder.build());
            // The animated path returns early so setMapStatus below only runs without animation.
            if (needAnimation) {
                mBaiduMap.animateMapStatus(mapStatusUpdate);
                return;
            }
            mBaiduMap.setMapStatus(mapStatusUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Jumps the camera to the car without animation when both the car position and the map exist.
     */
    @Override
    public void moveCameraToCarLocation() {
        try {
            if (mCarLatlng != null && mBaiduMap != null) {
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mCarLatlng));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Optionally recenters on the car, then wipes every overlay and puts a red pin with the
     * device-location title at the car.
     */
    @Override
    public void moveCameraToCarLocationFromElectronic(boolean needMoveCarmera) {
        try {
            if (mCarLatlng != null) {
                if (needMoveCarmera) {
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mCarLatlng));
                }
                // clear() removes all overlays, fence circles and the my-location bubble included,
                // while their fields keep their old values.
                mBaiduMap.clear();
                //在车辆位置添加标记
                OverlayOptions option = new MarkerOptions().position(mCarLatlng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red))
                        .title(context.getResources().getString(R.string.shebei_location));
                mBaiduMap.addOverlay(option);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 以地图中心为圆心画电子围栏
     *
     * @param meter      半径
     * @param jsonObject 写入围栏区域的对象
     */
    @Override
    public JSONObject drawFenceCircleFromElectronicCenter(int meter, JSONObject jsonObject) {
        // Uses the current map center as the fence center, draws it, fits the camera and writes
        // "bRegion" in the same "lon,lat;radius" form searchFence parses.
        try {
            LatLng center = mBaiduMap.getMapStatus().target;
            drawCircle(center.latitude, center.longitude, meter);
            moveElectronicFenceCamera(center.latitude, center.longitude, meter, true);
            // Example: center (39.9, 116.4) with meter 500 writes "116.4,39.9;500"; the same JSON
            // object is returned.
            jsonObject.put("bRegion", center.longitude + "," + center.latitude + ";" + meter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 按已有围栏数据画电子围栏
     */
    @Override
    public JSONObject drawFenceCircleFromElectronicCenter(TerFence terFence, int meter, JSONObject jsonObject) {
        // The radius comes from the fence string, so "116.4,39.9;500" draws a 500 m circle and
        // writes back "116.4,39.9;500.0" because the radius is a float.
        String[] locationArrray = terFence.getBaiduLatLngRadius().split(";");
        String[] split = locationArrray[0].split(",");
        LatLng center = new LatLng(Double.parseDouble(split[1]), Double.parseDouble(split[0]));
        // The float radius is truncated to int for drawing and the camera, e.g. 499.9 draws 499 m.
        float radius = Float.valueOf(locationArrray[1]);
        drawCircle(center.latitude, center.longitude, (int) radius);
        moveElectronicFenceCamera(center.latitude, center.longitude, (int) radius, true);
        try {
            // A JSON failure is only logged and the object is returned as it stands.
            jsonObject.put("bRegion", center.longitude + "," + center.latitude + ";" + radius);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 以围栏中心移动镜头，使围栏和车辆都在视野内
     */
    @Override
    public void moveElectronicFenceCamera(double lat, double lon, int meter, boolean needAnimation) {
        // Fits the fence and the car on screen, centered on the fence; the half-size is the
        // center-to-car distance plus 1.3 times the radius, as in moveFenceCamera.
        try {
            LatLng center = new LatLng(lat, lon);
            // The car position is needed for the distance; any failure here is caught and the
            // camera stays.
            double distance = DistanceUtil.getDistance(center, mCarLatlng);
            //半径放大0.3倍留出边距
            int extendMeter = (int) (0.3 * meter + meter);
            double degrees = mMapUtil.distanceToDegrees(distance + extendMeter);

            // Always animates the move, whatever needAnimation holds.
            LatLng north = new LatLng(center.latitude + degrees, center.longitude);
            LatLng south = new LatLng(center.latitude - degrees, center.longitude);
            LatLng east = new LatLng(center.latitude, center.longitude + degrees);
            LatLng west = new LatLng(center.latitude, center.longitude - degrees);

            LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();
            mBuilder.include(north);
            mBuilder.include(south);
            mBuilder.include(east);
            mBuilder.include(west);

            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(mBuilder.build());
            mBaiduMap.animateMapStatus(mapStatusUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the window without touching isShowWindow, so a later showWindowAndMoveCamera can
     * reopen it.
     */
    @Override
    public void hideInfoWindow() {
        mBaiduMap.hideInfoWindow();
    }

    /**
     * Removes every overlay from the map but leaves the overlay fields set.
     */
    @Override
    public void clear() {
        if (mBaiduMap != null) {
            mBaiduMap.clear();
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Handles each location fix: it always stores mpoint, then, once drawing is enabled,
         * updates the my-location layer, redraws the bubble and saves the position for the next
         * initView.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {

            try {
                // The phone position is stored before the enable check, so camera helpers have it
                // even during the first two seconds.
                mpoint = new LatLng(location.getLatitude(), location.getLongitude());

                if (isPositionStart || mStartGetPhoneLatlon) {
                    // A destroyed map view stops the update with a location-error toast.
                    if (location == null || mMapView == null) {
                        MyToast.makeText(context.getResources().getString(R.string.location_error));
                        return;
                    }
                    // Double.MIN_VALUE marks an invalid fix; the fix is only skipped when both
                    // coordinates equal it.
                    if (mpoint.latitude != Double.MIN_VALUE || mpoint.longitude != Double.MIN_VALUE) {

                        // The accuracy circle uses the fix radius and the direction is fixed at
                        // 100.
                        MyLocationData locData = new MyLocationData.Builder()
                                .accuracy(location.getRadius()).direction(100)
                                .latitude(location.getLatitude())
                                .longitude(location.getLongitude()).build();
                        mBaiduMap.setMyLocationData(locData);
                        //显示我的位置气泡
                        showMineLocationWindow();

                    }

                    // Saved as strings under "point_lat"/"point_lon"; initView reads these back to
                    // choose the start camera.
                    SPUtils.putString(context, "point_lat", location.getLatitude() + "");
                    SPUtils.putString(context, "point_lon", location.getLongitude() + "");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Not part of the listener interface's override set here; it does nothing.
         */
        public void onReceivePoi(BDLocation location) {
        }
    }

    /**
     * Jumps the camera to the device without animation; animateCamera below does the same with
     * animation.
     */
    @Override
    public void moveCamera(Device device) {
        try {
            LatLng targetDevicePoint = new LatLng(device.getLat(), device.getLon());
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(targetDevicePoint));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void animateCamera(Device device) {
        try {
            LatLng targetDevicePoint = new LatLng(device.getLat(), device.getLon());
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(targetDevicePoint));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the device position to screen pixels; before the map has a projection it returns a
     * Point at (0, 0).
     */
    @Override
    public Point mapLatlngToScreenLocation(Device device) {

        LatLng geoPointLatlng = new LatLng(device.getLat(), device.getLon());
        if (mBaiduMap != null && mBaiduMap.getProjection() != null) {
            return mBaiduMap.getProjection().toScreenLocation(geoPointLatlng);
        }
        return new Point();
    }

    /**
     * Path already traveled in playback: drawGreenLine seeds it, forward steps append their start
     * point, reverse steps drop the last point, and clearLines(1) or onDestroy empties it.
     */
    private List<LatLng> currentLineSrc = new ArrayList<LatLng>();

    /**
     * 划绿线,输入为当天所有设备的轨迹信息
     *
     * @param currentDeviceLine
     */
    @Override
    public void drawGreenLine(List<Device> currentDeviceLine) {
        // Rebuilds the traveled green line from the given positions and makes it the new playback
        // history.
        greenLinePoints = new ArrayList<>();
        greenLinePoints.clear();
        currentLineSrc.clear();
        for (Device device : currentDeviceLine) {
            LatLng point = new LatLng(device
                    .getLat(), device.getLon());
            greenLinePoints.add(point);
        }


        // The copy into currentLineSrc lets the next playback step continue the line from these
        // points.
        if (greenLinePoints != null && greenLinePoints.size() > 0) {
            for (LatLng point : greenLinePoints) {
                currentLineSrc.add(point);
            }
        }


        // The new polyline is added before the old one is removed; with fewer than two points no
        // new line is drawn and the old one is still removed.
        Overlay tempLineOverlay = currentLineOverlay;
        if (greenLinePoints.size() >= 2) {
            OverlayOptions ooPolyline = new PolylineOptions()
                    .width(5).color(0xFF00FF00).points(greenLinePoints);
            currentLineOverlay = mBaiduMap.addOverlay(ooPolyline);
        }
        if (tempLineOverlay != null) {
            tempLineOverlay.remove();
        }


    }

    /**
     * 划蓝线,
     *
     * @param lineSrc
     */
    @Override
    public void drawPlaybackLine(List<Device> lineSrc) {
        // Clears the map and draws the full blue route with start, end and stop markers, refilling
        // mPoints for the playback camera helpers.
        mBaiduMap.clear();
        mPoints.clear();

        double lat;
        double lon;
        for (int i = 0; i < lineSrc.size(); i++) {
            Device device = lineSrc.get(i);
            lat = device.getLat();
            lon = device.getLon();

            LatLng geoPointLatLng = new LatLng(lat, lon);
            mPoints.add(geoPointLatLng);

            // Index 0 gets the start flag and the last index the end flag, so a one-point list
            // gets both on the same spot.
            if (i == 0) {//画起点标志
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_start);
                MarkerOptions option = new MarkerOptions().position(geoPointLatLng).icon(bitmap);
                mBaiduMap.addOverlay(option);
            }
            if (i == lineSrc.size() - 1) {//画终点标志
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_end);
                MarkerOptions option = new MarkerOptions().position(geoPointLatLng).icon(bitmap);
                mBaiduMap.addOverlay(option);
            }


            // A point other than the last with getStayTime() of 300 or more gets a stop marker.
            if (i != lineSrc.size() - 1 && device.getStayTime() >= 300) {
                //构建Marker图标
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_stop);
                MarkerOptions option = new MarkerOptions().position(geoPointLatLng).icon(bitmap);
                Marker marker = (Marker) mBaiduMap.addOverlay(option);


                // The device is stored under "bubbleDevice"; the listener from
                // getParkingPointDevice reads it to report a tap on a stop point.
                Bundle bundle = new Bundle();
                bundle.putSerializable("bubbleDevice", device);

                marker.setExtraInfo(bundle);

            }
        }


        // 添加普通折线绘制
        OverlayOptions polylineOption = new PolylineOptions()
                .width(7).color(context.getResources().getColor(R.color.playback_blue_line)).points(mPoints);

        mBaiduMap.addOverlay(polylineOption);
    }

    /**
     * Centers on the playback point at index, which must be inside mPoints; an out-of-range index
     * is caught and only logged.
     */
    @Override
    public void moveCameraForPlayback(int index) {
        try {
            // A route of zero or one point moves nothing, and the info window is hidden only after
            // a move.
            if (mPoints.size() > 1) {
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mPoints.get(index)));

                if (mInfoWindow != null) {
                    mBaiduMap.hideInfoWindow();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits every point of the current route into view with animation; an empty route does nothing.
     */
    @Override
    public void moveCameraShowAllPointsForPlayback() {
        try {
            if (mPoints.size() > 0) {
                LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();

                try {
                    for (int i = 0; i < mPoints.size(); i++) {
                        mBuilder.include(mPoints.get(i));
                    }
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(mBuilder.build());
                    mBaiduMap.animateMapStatus(mapStatusUpdate);
                } catch (Exception e) {

                    e.printStackTrace();
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加marker
     *
     * @param device
     */
    @Override
    public void addMarkerForPlayback(Device device) {

        // Replaces the moving marker at the device position, centered on the icon so rotation
        // pivots on the car's middle.
        final LatLng point = new LatLng(device.getLat(), device.getLon());

        // The car image is taken off the map view first so only the marker shows the car.
        if (ivCheZi != null) {
            mMapView.removeView(ivCheZi);
        }
        if (mCarMarkerPlayback != null) {
            mCarMarkerPlayback.remove();
            mCarMarkerPlayback = null;
        }

        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.baidumap_device_icon_moving);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(point).anchor(0.5f, 0.5f).icon(bitmap);
        //在地图上添加Marker，并显示
        mCarMarkerPlayback = (Marker) mBaiduMap.addOverlay(option);
    }

    /**
     * Removes the moving car marker; the animator listeners recreate it on their next frame if one
     * is still running.
     */
    @Override
    public void removeMarkerForPlayback() {
        if (mCarMarkerPlayback != null) {
            mCarMarkerPlayback.remove();
            mCarMarkerPlayback = null;
        }
    }

    /**
     * end() jumps the animator to its final value and fires onAnimationEnd, so the playback end
     * listener still runs.
     */
    @Override
    public void cancelAnimatorForPlayback() {
        if (valueAnimator != null) {
            valueAnimator.end();
        }
    }

    /**
     * Only type 1 is handled: it empties the traveled history so the next green line starts fresh.
     */
    @Override
    public void clearLines(int type) {
        if (type == 1) {
            currentLineSrc.clear();
        }
    }

    /**
     * 播放移动动画
     *
     * @param startDevice
     * @param endDevice
     */
    @Override
    public void startAnimatorForPlayback(final Device startDevice, final Device endDevice, final Context context, boolean isStart, boolean isfanfangxiang, final int speed, final Point carScreenLocation, final Point buttomLocation, final View.OnClickListener mListener,boolean isSlidPlay) {
        // isStart resets the stored previous bearing to 0.
        if (isStart) {
            directionOld = 0;
        }
        // Example: after forward steps A→B and B→C the history is [A, B]; a first reverse step C→B
        // appends C and removes it again, leaving [A, B], and the next reverse step B→A leaves
        // [A].
        if (isfanfangxiang) {
            if (firstFanXiang) {
                LatLng geoPointLatLng = new LatLng(startDevice.getLat(), startDevice.getLon());
                currentLineSrc.add(geoPointLatLng);

                firstFanXiang = false;
            }

            // Every reverse step drops the last history point, so the drawn line shrinks back
            // along the route.
            if (currentLineSrc.size() > 0) {
                currentLineSrc.remove(currentLineSrc.size() - 1);
            }
        } else {
            // A forward step re-arms the first-reverse flag and appends the segment start.
            firstFanXiang = true;
            LatLng geoPointLatLng = new LatLng(startDevice.getLat(), startDevice.getLon());
            currentLineSrc.add(geoPointLatLng);

        }

        // The animation works on a copy, so per-frame points never reach currentLineSrc.
        final List<LatLng> currentLine = new ArrayList<>();
        for (LatLng latLng : currentLineSrc) {
            currentLine.add(latLng);
        }
        final LatLng startLatLng = new LatLng(startDevice.getLat(), startDevice.getLon());
        final LatLng endLatLng = new LatLng(endDevice.getLat(), endDevice.getLon());

        // Zoom 15 is the fallback when the map status cannot be read.
        float mapZoomLevel=15;
        try {
            MapStatus mapStatus = mBaiduMap.getMapStatus();
            mapZoomLevel = mapStatus.zoom;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //根据两个点的经纬度计算角度
        final double direction;
        // 57.29577951308232 is 180/π, turning atan2(Δlon, Δlat) into a bearing in degrees from
        // north: a move due east gives 90. In reverse the operands swap, giving the bearing from
        // end to start, i.e. the forward heading of this segment.
        if (isfanfangxiang) {
            direction = 57.29577951308232 * Math.atan2(
                    startLatLng.longitude - endLatLng.longitude
                    , startLatLng.latitude - endLatLng.latitude);
        } else {
            direction = 57.29577951308232 * Math.atan2(
                    endLatLng.longitude - startLatLng.longitude
                    , endLatLng.latitude - startLatLng.latitude);
        }

        // Duration is distance × 1000 / (speed × 14/zoom): 100 m at speed 200 and zoom 14 lasts
        // 500 ms, and at zoom 18 about 643 ms.
        double distance = DistanceUtil.getDistance(startLatLng, endLatLng);
        //移动速度设定
        long time;
        // Sliding playback runs with a zero duration, so the marker jumps straight to the end.
        if(isSlidPlay){
            time=0;
        }else{
             // Speed 0 gives an infinite quotient that casts to Long.MAX_VALUE and is then capped;
             // speed 0 with distance 0 gives NaN, which casts to 0.
             time = (long) ((distance * 1000) / (speed * (14 / mapZoomLevel)));

        }

        // No segment takes longer than 1500 ms.
        if (time > 1500) {
            time = 1500;
        }

        // x holds latitude and y longitude as floats, so positions keep only about seven
        // significant digits while animating.
        PointF start = new PointF((float) startDevice.getLat(), (float) startDevice.getLon());
        PointF end = new PointF((float) endDevice.getLat(), (float) endDevice.getLon());

        // A fresh animator per segment; the field is overwritten without ending the previous one.
        valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(time);
        valueAnimator.setObjectValues(start, end);
        valueAnimator.setInterpolator(new LinearInterpolator());
        // Linear interpolation per axis: fraction 0.5 between (39.0, 116.0) and (39.2, 116.4)
        // gives (39.1, 116.2).
        valueAnimator.setEvaluator(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float fraction, PointF startValue,
                                   PointF endValue) {
                PointF point = new PointF();
                point.x = startValue.x + (fraction
                        * (endValue.x - startValue.x));
                point.y = startValue.y + (fraction
                        * (endValue.y - startValue.y));
                return point;
            }
        });

        // On every frame it moves and rotates the car marker and, except in sliding play, redraws
        // the green line up to the marker.
        mPlaybackAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation
            ) {
                PointF point = (PointF) animation
                        .getAnimatedValue();
                // The marker is recreated at the segment start if something removed it during the
                // animation.
                if (mCarMarkerPlayback == null) {
                    //构建Marker图标
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.baidumap_device_icon_moving);
                    //构建MarkerOption，用于在地图上添加Marker
                    OverlayOptions option = new MarkerOptions().position(startLatLng).anchor(0.5f, 0.5f).icon(bitmap);
                    //在地图上添加Marker，并显示
                    mCarMarkerPlayback = (Marker) mBaiduMap.addOverlay(option);
                }
                LatLng latLng = new LatLng(point.x, point.y);

                //并根据两点间坐标变化更新frame
                mCarMarkerPlayback.setPosition(latLng);
                // The bearing is negated before being passed as the marker rotation.
                mCarMarkerPlayback.setRotate(-(float) direction);


                // Sliding play moves only the marker and leaves the traveled line untouched.
                if (!isSlidPlay) {
                    Overlay tempLineOverlay = currentLineOverlay;
                    currentLine.add(latLng);
                    if (currentLine.size() >= 2) {
                        OverlayOptions ooPolyline = new PolylineOptions()
                                .width(5).color(context.getResources().getColor(R.color.playback_green_line)).points(currentLine);
                        currentLineOverlay = mBaiduMap.addOverlay(ooPolyline);
                    }


                    // In reverse the frame point is removed again right after drawing, so the copy
                    // stays the same length across frames.
                    if (isfanfangxiang) {
                        currentLine.remove(currentLine.size() - 1);
                    }
                    // The previous frame's line goes only after the new one is on the map.
                    if (tempLineOverlay != null) {
                        tempLineOverlay.remove();
                    }
                }

            }
        };
        valueAnimator.addUpdateListener(mPlaybackAnimatorUpdateListener);

        //动画结束的监听
        mPlaybackAnimatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // mListener must not be null; it is called with null when the segment ends,
                // including when end() cuts it short.
                mListener.onClick(null);
                directionOld = direction;
            }
        };
        valueAnimator.addListener(mPlaybackAnimatorListenerAdapter);

        // Starts on the calling thread's looper, where the update listener touches the map.
        valueAnimator.start();
    }

    /**
     * Clears every overlay and the route points; the fields pointing at removed overlays keep
     * their values.
     */
    @Override
    public void removePlaybackLine() {


        if (ivCheZi != null) {
            mMapView.removeView(ivCheZi);
        }
        if (mBaiduMap != null) {
            mBaiduMap.clear();
        }

        if (mPoints != null) {
            mPoints.clear();
        }


    }

    /**
     * Draws live tracking: the first call marks the start, and each later call animates the car
     * along the newest segment over 9 seconds while extending the blue line.
     */
    @Override
    public void drawRealTimeTrajectory(Boolean isStartPoint, List<Device> realTimePathAnalyForCar, View view) {

        // Zoom is limited to between level 10 and level 19 during live tracking.
        mBaiduMap.setMaxAndMinZoomLevel(19, 10);

        // The line holds every position in the list, oldest first.
        final List<LatLng> currentLine = new ArrayList<>();
        for (Device device : realTimePathAnalyForCar) {
            currentLine.add(new LatLng(device.getLat(), device.getLon()));
        }
        // A start call, or a list with one position, takes the start-marker branch below, which
        // needs at least one position.
        if (!isStartPoint && realTimePathAnalyForCar.size() > 1) {
            Device startDevice = realTimePathAnalyForCar.get(realTimePathAnalyForCar.size() - 2);
            Device endDevice = realTimePathAnalyForCar.get(realTimePathAnalyForCar.size() - 1);

            //终点坐标无效时不做动画
            if (endDevice.getLat() == 0 && endDevice.getLon() == 0) {
                return;
            }

            mapLatlngToScreenLocation(startDevice);
            mapLatlngToScreenLocation(endDevice);

            // The animated segment runs between the last two positions.
            final LatLng startLatLng = currentLine.get(currentLine.size() - 2);
            final LatLng endLatLng = currentLine.get(currentLine.size() - 1);

            float mapZoomLevel;
            try {
                MapStatus mapStatus = mBaiduMap.getMapStatus();
                mapZoomLevel = mapStatus.zoom;

            } catch (Exception e) {
                e.printStackTrace();
                mapZoomLevel = 15;
            }

            LogUtil.e("zoomLevel", String.valueOf(mapZoomLevel));

            // Same bearing formula as playback: degrees clockwise from north, from start to end.
            final double direction = 57.29577951308232 * Math.atan2(endLatLng.longitude - startLatLng.longitude, endLatLng.latitude - startLatLng.latitude);

            PointF start = new PointF((float) startDevice.getLat(), (float) startDevice.getLon());
            PointF end = new PointF((float) endDevice.getLat(), (float) endDevice.getLon());


            // The 9000 ms duration is fixed, independent of distance or zoom.
            valueAnimator = new ValueAnimator();
            valueAnimator.setDuration(9000);
            valueAnimator.setObjectValues(start, end);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setEvaluator(new TypeEvaluator<PointF>() {
                @Override
                public PointF evaluate(float fraction, PointF startValue,
                                       PointF endValue) {
                    PointF point = new PointF();
                    point.x = startValue.x + (fraction
                            * (endValue.x - startValue.x));
                    point.y = startValue.y + (fraction
                            * (endValue.y - startValue.y));
                    return point;
                }
            });

            // Removing the end point lets the line grow toward it frame by frame instead of
            // jumping there at once.
            currentLine.remove(currentLine.size() - 1);

            // Each frame appends its position and keeps it, so the line holds every interpolated
            // point of this segment; failures inside a frame are only logged.
            mRealtimeAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    PointF point = null;
                    try {
                        point = (PointF) animation.getAnimatedValue();

                        if (point == null) {
                            return;
                        }

                        // Live tracking recreates a missing marker with the driving icon instead
                        // of the playback icon.
                        if (mCarMarkerPlayback == null) {
                            //构建Marker图标
                            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.driving_type);
                            //构建MarkerOption，用于在地图上添加Marker
                            OverlayOptions option = new MarkerOptions().position(startLatLng).anchor(0.5f, 0.5f).icon(bitmap);
                            //在地图上添加Marker，并显示
                            mCarMarkerPlayback = (Marker) mBaiduMap.addOverlay(option);
                        }


                        LatLng latLng = new LatLng(point.x, point.y);
                        mCarMarkerPlayback.setPosition(latLng);
                        //并根据两点间坐标变化更新frame
                        mCarMarkerPlayback.setRotate(-(float) direction);

                        // The new polyline is added before the old one is removed, as in playback.
                        Overlay tempLineOverlay = currentLineOverlay;
                        currentLine.add(latLng);
                        if (currentLine.size() >= 2) {
                            OverlayOptions ooPolyline = new PolylineOptions()
                                    .width(9).color(0xFF0000FF).points(currentLine);
                            currentLineOverlay = mBaiduMap.addOverlay(ooPolyline);
                        }
                        if (tempLineOverlay != null) {
                            tempLineOverlay.remove();
                        }

                        // The size of the given view, not of the map view, sets the visible area
                        // for the off-screen check.
                        int viewWidth = view.getWidth();
                        int viewHeight = view.getHeight();

                        //车辆移出可见区域时移动镜头
                        if (mBaiduMap != null && mBaiduMap.getProjection() != null) {
                            // A marker outside 0..width or 0..height recenters the camera on it
                            // with animation.
                            Point screenPoint = mBaiduMap.getProjection().toScreenLocation(latLng);
                            if (screenPoint.x < 0 || screenPoint.x > viewWidth || screenPoint.y < 0 || screenPoint.y > viewHeight) {
                                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
                                mBaiduMap.animateMapStatus(u);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            valueAnimator.addUpdateListener(mRealtimeAnimatorUpdateListener);
            valueAnimator.start();
        } else {

            //构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_start);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions().position(currentLine.get(0)).icon(bitmap);
            //在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);

            // The image is only created and given its icon here; the marker below is what appears
            // on the map.
            if (ivCheZi == null) {
                ivCheZi = new ImageView(context);
                ivCheZi.setImageResource(R.drawable.baidumap_device_icon_moving);
            }
            //起点标志
            if (mCarMarkerPlayback != null) {
                // Any previous car marker is replaced by one at the first position with the moving
                // icon.
                mCarMarkerPlayback.remove();
                mCarMarkerPlayback = null;
            }

            //构建Marker图标
            BitmapDescriptor bitmapmoving = BitmapDescriptorFactory.fromResource(R.drawable.baidumap_device_icon_moving);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions optionmoving = new MarkerOptions().position(currentLine.get(0)).anchor(0.5f, 0.5f).icon(bitmapmoving);
            //在地图上添加Marker，并显示
            mCarMarkerPlayback = (Marker) mBaiduMap.addOverlay(optionmoving);
        }

    }


    /**
     * Creates the panorama engine once with the application context and gets the request object
     * that showStreetPano uses for lookups.
     */
    @Override
    public void initPanorama(Context context) {
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(MyApplication.context);
        }
        mRequest = PanoramaRequest.getInstance(context);
    }


    /**
     * Null until initPanorama runs; showStreetPano does nothing without it.
     */
    private PanoramaRequest mRequest;
    /**
     * Created by showPanoramaView and destroyed by deletePanoramaView or onDestroy.
     */
    private PanoramaView mPanoView;

    /**
     * 查看360度全景
     */
    @Override
    public void showPanoramaView(Context context, RelativeLayout pare, Bundle bundle) {

        // The panorama view is created and attached only once; later calls leave it as it is.
        if (mPanoView == null) {
            mPanoView = new PanoramaView(context);
            pare.addView(mPanoView);
            mParent = pare;
        }


    }

    /**
     * Empties the given parent and destroys the panorama view, so the next showPanoramaView
     * creates a new one.
     */
    @Override
    public void deletePanoramaView(Context context, RelativeLayout pare) {
        mParent = pare;
        mParent.removeAllViews();
        mParent.removeAllViews();
        // The view is emptied and destroyed before the reference is dropped.
        if (mPanoView != null) {

            mPanoView.removeAllViews();
            mPanoView.destroy();
            mPanoView = null;
        }
    }

    /**
     * 查看街景图
     *
     * @param device
     */
    @Override
    public boolean showStreetPano(Device device, CheckBox clickStreetPano) {

        // Returns true only when the point has street imagery and a panorama view exists; it
        // returns false in every other case, including lookup failures, which are only logged.
        try {
            Double lat = device.getLat();
            Double lon = device.getLon();

            // Without initPanorama nothing is looked up and the result is false.
            if (mRequest != null) {
                //获取坐标对应的全景图信息，判断指定的经纬度点是否有全景图
                hasStreetPano = mRequest.getPanoramaInfoByLatLon(lon, lat).hasStreetPano();
                // The lookup takes longitude first and latitude second, the same order setPanorama
                // uses below.
                if (hasStreetPano) {

                    // The listener only logs load start, end and errors.
                    if (mPanoView != null) {
                        //设置是否显示街景图切换按钮
                        mPanoView.setShowTopoLink(true);
                        //添加全景图加载完成监听
                        mPanoramaViewListener = new PanoramaViewListener() {

                            @Override
                            public void onLoadPanoramaBegin() {
                                Log.i("showStreetPano", "onLoadPanoramaStart...");
                            }

                            @Override
                            public void onLoadPanoramaEnd(String arg0) {
                                Log.i("showStreetPano", "onLoadPanoramaEnd : " + arg0);
                            }

                            @Override
                            public void onCustomMarkerClick(String arg0) {

                            }

                            @Override
                            public void onDescriptionLoadEnd(String arg0) {

                            }

                            @Override
                            public void onLoadPanoramaError(String arg0) {
                                Log.i("showStreetPano", "onLoadPanoramaError : " + arg0);
                            }

                            @Override
                            public void onMessage(String arg0, int arg1) {

                            }

                            @Override
                            public void onMoveEnd() {

                            }

                            @Override
                            public void onMoveStart() {

                            }

                        };
                        mPanoView.setPanoramaViewListener(mPanoramaViewListener);

                        //设置全景图默认显示清晰度
                        mPanoView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionLow);


                        //坐标点定位全景图的位置
                        mPanoView.setPanorama(lon, lat);
                        // Shows low-definition imagery at the device position.
                        return true;

                    }

                } else {

                    // With no street imagery the panorama and its parent are hidden.
                    if (mPanoView != null) {
                        mPanoView.setVisibility(View.GONE);
                    }

                    if (mParent != null) {
                        mParent.setVisibility(View.GONE);
                    }

                    // A checked toggle is unchecked through performClick so its own click listener
                    // runs, and a toast explains the missing street view.
                    if (clickStreetPano != null) {
                        if (clickStreetPano.isChecked()) {
                            clickStreetPano.performClick();
                            MyToast.makeText(context.getResources().getString(R.string.realtime_text_no_streetview));
                        }

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Lets location fixes draw even before the two-second delay from initListen has passed.
     */
    @Override
    public void setStartGetPhoneLatlon(Boolean isGet) {
        this.mStartGetPhoneLatlon = isGet;
    }

    /**
     * 画导航路线
     *
     * @param startEndPoints
     */
    @Override
    public void drawNavLine(List<LatLng> startEndPoints) {
        // Draws a navigation route in blue with start and end markers after clearing the map;
        // fewer than two points leave the map cleared and empty.
        try {
            removePlaybackLine();
            // The points go into mPoints, so the playback camera helpers can fit or step through
            // this route too.
            if (startEndPoints != null && startEndPoints.size() >= 2) {
                for (int y = 0; y < startEndPoints.size(); y++) {
                    //记录所有的经纬度
                    mPoints.add(startEndPoints.get(y));
                }


                // 添加普通折线绘制
                OverlayOptions polylineOption = new PolylineOptions()
                        .width(7).color(0xFF0000FF).points(mPoints);

                mBaiduMap.addOverlay(polylineOption);

                //构建Marker图标
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_start);
                //构建MarkerOption，用于在地图上添加Marker
                OverlayOptions option = new MarkerOptions().position(mPoints.get(0)).icon(bitmap);
                //在地图上添加Marker，并显示
                mBaiduMap.addOverlay(option);


                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_end);
                //构建MarkerOption，用于在地图上添加Marker
                option = new MarkerOptions().position(mPoints.get(mPoints.size() - 1)).icon(bitmap);
                //在地图上添加Marker，并显示
                mBaiduMap.addOverlay(option);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Fits all devices, plus the phone when its fix is valid, into view; a null or empty list does
     * nothing.
     */
    @Override
    public void showAllDevice(ArrayList<MoreDeviceListEntity> moreDeviceListLocationDatas) {

        try {
            if (moreDeviceListLocationDatas != null) {
                if (moreDeviceListLocationDatas.size() > 0) {
                    LatLng point = null;
                    LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();
                    for (int i = 0; i < moreDeviceListLocationDatas.size(); i++) {
                        MoreDeviceListEntity moreDeviceListEntity = moreDeviceListLocationDatas.get(i);
                        point = new LatLng(moreDeviceListEntity.BLatitude, moreDeviceListEntity.BLongitude);
                        mBuilder.include(point);
                    }
                    // An invalid or missing phone fix is left out of the bounds.
                    if (isPhoneLocationNormalWork()) {
                        mBuilder.include(mpoint);
                    }
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(mBuilder.build());
                    mBaiduMap.animateMapStatus(mapStatusUpdate);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setOnDeviceStatusChangeListener() {


    }

    /**
     * Built once. It takes over the map status and marker click listeners; addMoreDeviceOverlay
     * hands marker clicks back to the listener from initMoreDeviceMap when it draws plain markers.
     */
    private void initCluster() {

        // Built once; it takes over the map's status-change listener, which drops the gesture
        // fence-redraw listener set in initView.
        if (mClusterManager == null) {
            // The clusterer works on MyItem positions against this map.
            mClusterManager = new ClusterManager<MyItem>(context, mBaiduMap);
            // 添加Marker点
            mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
            mBaiduMap.setOnMarkerClickListener(mClusterManager);
            mClusterManager.setOnDeviceStatusChangeListener(this);
            // 设置地图监听，当地图状态发生改变时，进行点聚合运算
            mBaiduMap.setOnMapLoadedCallback(this);
            // The map's load and render callbacks come back to this class, which only logs the
            // load.
            mBaiduMap.setOnMapRenderCallbadk(this);


            // Tapping a cluster fits all its members into a box the size of the map view.
            mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyItem>() {
                @Override
                public boolean onClusterClick(Cluster<MyItem> cluster) {
                    List<MyItem> items = (List<MyItem>) cluster.getItems();
                    LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();
                    int i = 0;
                    for (MyItem myItem : items) {
                        mBuilder = mBuilder.include(myItem.getPosition());


                        LogUtil.e("map", "log: i=" + i + " pos=" + myItem.getPosition().toString());
                        i++;
                    }
                    MapStatusUpdate u = MapStatusUpdateFactory.
                            newLatLngBounds(mBuilder.build(), mMapView.getWidth(), mMapView.getHeight());
                    mBaiduMap.animateMapStatus(u);
                    LogUtil.e("map", "log: mBaiduMap.animateMapStatus(u)");

                    return false;
                }
            });

            // Tapping a single cluster item selects its device through setDeviceSelected.
            mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>() {
                @Override
                public boolean onClusterItemClick(MyItem cluster) {

                    // The item's bundle must hold a MoreDeviceListEntity under
                    // "MoreDeviceListEntity".
                    MoreDeviceListEntity moreDeviceListEntity = (MoreDeviceListEntity) cluster.getBundle().get("MoreDeviceListEntity");
                    setDeviceSelected(moreDeviceListEntity);

                    return false;
                }
            });
        }
    }

    @Override
    public void onMapLoaded() {
        LogUtil.e("ItemClick-L", "onMapLoaded");
    }


    @Override
    public void onMapRenderFinished() {

    }


    /**
     * The phone-position bubble; replaced on every redraw so only one exists.
     */
    private Overlay mMineLocationWindowOverlay;

    /**
     * Draws the phone-position bubble at z-index 0, beneath the device bubbles at z-index 1;
     * nothing is drawn without a valid fix.
     */
    private void showMineLocationWindow() {
        if (mpoint != null) {
            // The same Double.MIN_VALUE rule as isPhoneLocationNormalWork: only a fix with both
            // coordinates equal to it is skipped.
            if (mpoint.latitude != Double.MIN_VALUE || mpoint.longitude != Double.MIN_VALUE) {
                if (mMineLocationWindowOverlay != null) {
                    mMineLocationWindowOverlay.remove();
                }
                View mineLocationWindowView = null;
                mineLocationWindowView = View.inflate(context, R.layout.baidumap_item_for_mine_location, null);
                mineLocationWindowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                //在地图上添加Marker，并显示
                OverlayOptions ooB = new MarkerOptions()
                        .position(mpoint).zIndex(0).icon(BitmapDescriptorFactory.fromView(mineLocationWindowView));
                // The old bubble is removed before this one is added, since map clears do not
                // reset the field.
                mMineLocationWindowOverlay = mBaiduMap.addOverlay(ooB);
            }
        }

    }

    /**
     * Redraws every device in the multi-device view, clustering above 50, highlighting the
     * selected device and optionally fitting all devices and the phone into view.
     */
    @Override
    public void addMoreDeviceOverlay(ArrayList<MoreDeviceListEntity> moreDeviceListLocationDatas, boolean needMoveCarmera) {
        // The list is stored even when null or empty, so selection changes later redraw from it.
        mMoreDeviceListLocationDatas = moreDeviceListLocationDatas;
        if (moreDeviceListLocationDatas != null && moreDeviceListLocationDatas.size() > 0) {
            LatLng point = null;
            LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();

            // Every redraw starts from an empty map and puts the phone bubble back first.
            mBaiduMap.clear();
            showMineLocationWindow();

            // The mode is chosen again on every call, so a list that shrinks to 50 or fewer leaves
            // clustering.
            isMoreThan50 = moreDeviceListLocationDatas.size() > 50;
            if (isMoreThan50) {
                //开启聚合
                initCluster();
                // Marker taps go to the clusterer, which dispatches to the cluster and item
                // listeners set in initCluster.
                mBaiduMap.setOnMarkerClickListener(mClusterManager);
                mClusterManager.clearItems();
                // The item list is kept between calls but emptied before each rebuild.
                if (myItems == null) {
                    myItems = new ArrayList();
                }
                myItems.clear();
                // The three views inside the shared template are looked up once per redraw and
                // reconfigured for each device.
                RelativeLayout relativeLayout = (RelativeLayout) mMoreDeviceBackgroundOverlayView.findViewById(R.id.rl_content);
                TextView textView = (TextView) mMoreDeviceBackgroundOverlayView.findViewById(R.id.tv_body);
                ImageView imageView = (ImageView) mMoreDeviceBackgroundOverlayView.findViewById(R.id.iv_device_icon);
                for (int i = 0; i < moreDeviceListLocationDatas.size(); i++) {
                    MoreDeviceListEntity moreDeviceListEntity = moreDeviceListLocationDatas.get(i);
                    point = new LatLng(moreDeviceListEntity.BLatitude, moreDeviceListEntity.BLongitude);

                    mBuilder.include(point);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MoreDeviceListEntity", moreDeviceListEntity);

                    // Clustering mode matches the selection by mTempEntity's TerId; the selected
                    // device becomes its own top-layer marker and is not a cluster item.
                    if (mTempEntity != null && mTempEntity.TerId == moreDeviceListEntity.TerId) {
                        initMoreDeviceOverlayBackground(relativeLayout, imageView, textView, moreDeviceListEntity, true);
                        imageView.setRotation(moreDeviceListEntity.Direction);
                        //选中设备的气泡覆盖物
                        MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromView(mMoreDeviceBackgroundOverlayView)).zIndex(1).anchor(0.5f, 0.7f).position(new LatLng(moreDeviceListEntity.BLatitude, moreDeviceListEntity.BLongitude));
                        // This marker carries no extra info bundle, so tapping it is handled by
                        // the clusterer rather than by the plain marker listener.
                        mBaiduMap.addOverlay(options);
                    } else {
                        //非选中状态
                        myItems.add(new MyItem(point, bundle, new MyItem.OnGetEntityBitmapDescriptorCallback() {
                            // Runs when the clusterer renders the item, so the template is
                            // reconfigured for this entity just before its bitmap is taken.
                            @Override
                            public BitmapDescriptor getBitmapDescriptor(Bundle bundle) {
                                MoreDeviceListEntity entity = (MoreDeviceListEntity) bundle.getSerializable("MoreDeviceListEntity");
                                // Selection is checked again at render time, since it may change
                                // after the item was built.
                                boolean isTemp = mTempEntity != null && mTempEntity.TerId == entity.TerId;
                                initMoreDeviceOverlayBackground(relativeLayout, imageView, textView, entity, isTemp);
                                LatLng entityLatLng = new LatLng(entity.BLatitude, entity.BLongitude);
                                mBuilder.include(entityLatLng);

                                if (mTempMoreDeviceMarker != null) {
                                    MoreDeviceListEntity tempEntity = (MoreDeviceListEntity) (mTempMoreDeviceMarker.getExtraInfo().getSerializable("MoreDeviceListEntity"));
                                }

                                imageView.setRotation(entity.Direction);


                                // fromView snapshots the template now; later reconfiguration does
                                // not change this descriptor.
                                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(mMoreDeviceBackgroundOverlayView);

                                return descriptor;
                            }
                        }));
                    }

                    //更新选中设备的数据
                    if (mTempEntity != null && mTempEntity.TerId == moreDeviceListLocationDatas.get(i).TerId) {
                        // The selected entity is replaced by the newest data with the same TerId,
                        // keeping its status and position current.
                        mTempEntity = moreDeviceListLocationDatas.get(i);
                    }

                }

                LogUtil.e("MoreDevice", "设备数量=" + myItems.size());
                float zoomOld = mBaiduMap.getMapStatus().zoom;

                // Items are added and then clustered, which renders markers through each item's
                // callback.
                mClusterManager.addItems(myItems);
                mClusterManager.cluster();

            } else {
                //关闭聚合
                mBaiduMap.setOnMarkerClickListener(mMoreDeviceMarkerClickListener);
                // Leftover cluster items are removed so they do not linger next to the plain
                // markers.
                if (mClusterManager != null) {
                    mClusterManager.clearItems();
                }
                if (myItems != null) {
                    myItems.clear();
                }
                // Plain mode matches the selection through the selected marker's bundle, not
                // through mTempEntity.
                RelativeLayout relativeLayout = (RelativeLayout) mMoreDeviceBackgroundOverlayView.findViewById(R.id.rl_content);
                TextView textView = (TextView) mMoreDeviceBackgroundOverlayView.findViewById(R.id.tv_body);
                ImageView imageView = (ImageView) mMoreDeviceBackgroundOverlayView.findViewById(R.id.iv_device_icon);

                // The map is cleared a second time here, so the phone bubble is drawn again right
                // after.
                mBaiduMap.clear();

                showMineLocationWindow();
                for (int i = 0; i < moreDeviceListLocationDatas.size(); i++) {
                    MoreDeviceListEntity moreDeviceListEntity = moreDeviceListLocationDatas.get(i);
                    boolean isTemp;
                    // Example: a selected marker carrying TerId 12 makes the entity with TerId 12
                    // use the pressed background and white text.
                    if (mTempMoreDeviceMarker != null && ((MoreDeviceListEntity) (mTempMoreDeviceMarker.getExtraInfo().getSerializable("MoreDeviceListEntity"))).TerId == moreDeviceListEntity.TerId) {
                        isTemp = true;
                    } else {
                        isTemp = false;
                    }

                    // The template is set up for this device before its bitmap is taken.
                    initMoreDeviceOverlayBackground(relativeLayout, imageView, textView, moreDeviceListEntity, isTemp);
                    point = new LatLng(moreDeviceListEntity.BLatitude, moreDeviceListEntity.BLongitude);
                    mBuilder.include(point);


                    if (mTempMoreDeviceMarker != null) {
                        MoreDeviceListEntity tempEntity = (MoreDeviceListEntity) (mTempMoreDeviceMarker.getExtraInfo().getSerializable("MoreDeviceListEntity"));
                    }

                    imageView.setRotation(moreDeviceListEntity.Direction);


                    // Anchor (0.5, 0.7) puts the point 70% down the bubble bitmap, horizontally
                    // centered.
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(mMoreDeviceBackgroundOverlayView);
                    MarkerOptions options = new MarkerOptions().zIndex(1).position(point).alpha(1.0f).anchor(0.5f, 0.7f).icon(descriptor);
                    //在地图上添加Marker，并显示
                    Marker marker = (Marker) mBaiduMap.addOverlay(options);
                    // The selected bubble is raised above overlapping ones.
                    if (isTemp) {
                        marker.setToTop();
                    }
                    // The bundle lets the plain marker listener identify the tapped device.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MoreDeviceListEntity", moreDeviceListEntity);
                    marker.setExtraInfo(bundle);
                }
            }
            // The fitted bounds hold every device and, when the fix is valid, the phone.
            if (needMoveCarmera) {
                if (isPhoneLocationNormalWork()) {
                    mBuilder.include(mpoint);
                }
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(mBuilder.build());
                mBaiduMap.animateMapStatus(mapStatusUpdate);
            }


        } else {
            // An empty or null list clears the clusterer and the map, leaving no phone bubble
            // either.
            if (mClusterManager != null) {
                mClusterManager.clearItems();
            }
            if (myItems != null) {
                myItems.clear();
            }

            mBaiduMap.clear();
        }


    }

    /**
     * Sets up the shared bubble template for one device: icon and background by RunStatus, white
     * text when selected, colored text otherwise, and the device name as text.
     */
    private void initMoreDeviceOverlayBackground(RelativeLayout relativeLayout, ImageView imageView, TextView textView, MoreDeviceListEntity moreDeviceListEntity, boolean isTemp) {
        // Example: RunStatus 2 unselected uses the stop icon, the stop bubble and text color
        // #3385FF.
        if (moreDeviceListEntity.RunStatus == 1) {
            imageView.setImageResource(mDeviceIconIds[0]);
            if (isTemp) {
                relativeLayout.setBackgroundResource(mPopupIconPressedIds[0]);
                textView.setTextColor(Color.WHITE);
            } else {
                relativeLayout.setBackgroundResource(mPopupIconIds[0]);
                textView.setTextColor(Color.parseColor("#01B60A"));
            }
        } else if (moreDeviceListEntity.RunStatus == 2) {
            imageView.setImageResource(mDeviceIconIds[1]);
            if (isTemp) {
                relativeLayout.setBackgroundResource(mPopupIconPressedIds[1]);
                textView.setTextColor(Color.WHITE);
            } else {
                relativeLayout.setBackgroundResource(mPopupIconIds[1]);
                textView.setTextColor(Color.parseColor("#3385FF"));
            }
        } else if (moreDeviceListEntity.RunStatus == 3) {
            imageView.setImageResource(mDeviceIconIds[2]);
            if (isTemp) {
                relativeLayout.setBackgroundResource(mPopupIconPressedIds[2]);
                textView.setTextColor(Color.WHITE);
            } else {
                relativeLayout.setBackgroundResource(mPopupIconIds[2]);
                textView.setTextColor(Color.parseColor("#999999"));
            }
        } else {//停更
            // A status outside 1 to 3 uses its own device icon but the offline bubbles and grey
            // text.
            imageView.setImageResource(R.drawable.baidumap_device_icon_un_use);
            if (isTemp) {
                relativeLayout.setBackgroundResource(mPopupIconPressedIds[2]);
                textView.setTextColor(Color.WHITE);
            } else {
                relativeLayout.setBackgroundResource(mPopupIconIds[2]);
                textView.setTextColor(Color.parseColor("#999999"));
            }

        }
        // The name is set last, after the status styling.
        textView.setText(moreDeviceListEntity.TerName);
    }


    /**
     * 切换到前一个或后一个设备
     *
     * @return 2：已是最后一个设备；1：已是第一个设备；0：其他
     */
    @Override
    public int turnDeviceBy(boolean up) {

        // Resets the renderer's static mLastRefreshTime before the selection changes.
        DefaultClusterRenderer.mLastRefreshTime = 0;
        // 0 unless the new position is at an end of the list.
        int result = 0;
        if (mMoreDeviceListLocationDatas != null && mMoreDeviceListLocationDatas.size() > 0) {
            Marker marker = null;


            // The current index is found by matching TerId; a selected device missing from the
            // list starts at index 0.
            if (mTempMoreDeviceMarker != null) {
                int index = 0;
                for (; index < mMoreDeviceListLocationDatas.size(); index++) {
                    MoreDeviceListEntity moreDeviceListEntity = mMoreDeviceListLocationDatas.get(index);
                    MoreDeviceListEntity entity = (MoreDeviceListEntity) mTempMoreDeviceMarker.getExtraInfo().getSerializable("MoreDeviceListEntity");
                    if (moreDeviceListEntity.TerId == entity.TerId) {
                        break;
                    }
                }
                //未找到时从第一个开始
                if (index >= mMoreDeviceListLocationDatas.size()) {
                    // With three devices and index 1, stepping up reaches index 2 and returns 2;
                    // stepping up again stays at 2 and returns 2.
                    index = 0;
                }

                // A single-device list returns 2 for up and 1 for down, since index 0 is both
                // ends.
                if (up) {//向前
                    if (index < mMoreDeviceListLocationDatas.size() - 1) {
                        index++;
                    }
                    if (index == mMoreDeviceListLocationDatas.size() - 1) {//当前是最后一个设备
                        result = 2;
                    } else {
                        result = 0;
                    }
                } else {//后退
                    // Stepping down from index 1 reaches 0 and returns 1; at 0 it stays and
                    // returns 1.
                    if (index > 0) {
                        index--;
                    }
                    if (index == 0) {//当前是第一个设备
                        result = 1;
                    } else {
                        result = 0;
                    }
                }

                // A Marker is built through its private no-arg constructor and its declared field
                // a set to the device position; this marker is not added to the map and serves as
                // the selection record.
                try {
                    MoreDeviceListEntity moreDeviceListEntity = mMoreDeviceListLocationDatas.get(index);
                    Constructor<Marker> constructor = null;
                    constructor = Marker.class.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    constructor.newInstance();
                    marker = constructor.newInstance();
                    Field field = Marker.class.getDeclaredField("a");
                    field.setAccessible(true);
                    field.set(marker, new LatLng(moreDeviceListEntity.BLatitude, moreDeviceListEntity.BLongitude));

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MoreDeviceListEntity", moreDeviceListEntity);
                    marker.setExtraInfo(bundle);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }

            } else {//未选中时取第一个设备
                // With nothing selected the first device is chosen and the result is 0.
                try {
                    MoreDeviceListEntity moreDeviceListEntity = mMoreDeviceListLocationDatas.get(0);
                    Constructor<Marker> constructor = null;
                    constructor = Marker.class.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    constructor.newInstance();
                    marker = constructor.newInstance();
                    Field field = Marker.class.getDeclaredField("a");
                    field.setAccessible(true);
                    field.set(marker, new LatLng(moreDeviceListEntity.BLatitude, moreDeviceListEntity.BLongitude));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MoreDeviceListEntity", moreDeviceListEntity);
                    marker.setExtraInfo(bundle);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                result = 0;
            }


            // The chosen device is reported to the listener, stored as the selection and redrawn,
            // then the camera jumps to it without animation.
            Bundle bundle = marker.getExtraInfo();
            if (bundle != null) {
                Serializable serializable = bundle.getSerializable("MoreDeviceListEntity");
                if (serializable != null && serializable instanceof MoreDeviceListEntity) {
                    MoreDeviceListEntity moreDeviceListEntity = (MoreDeviceListEntity) serializable;
                    if (mMoreDeviceOnclickListener != null) {
                        mMoreDeviceOnclickListener.onClick(moreDeviceListEntity);
                    }
                    mTempMoreDeviceMarker = marker;
                    //当点大于50时使用
                    if (isMoreThan50) {
                        // Clustering mode also records the entity so the redraw highlights it.
                        mTempEntity = moreDeviceListEntity;
                        mBaiduMap.clear();
                        addMoreDeviceOverlay(mMoreDeviceListLocationDatas, false);
                        float zoomOld = mBaiduMap.getMapStatus().zoom;
                    } else {
                        //非聚合，刷新选中背景气泡
                        addMoreDeviceOverlay(mMoreDeviceListLocationDatas, false);
                    }
                    // The camera move uses the reflected marker's position.
                    MapStatusUpdate u1 = MapStatusUpdateFactory.newLatLng(marker.getPosition());


                    mBaiduMap.setMapStatus(u1);
                }
            }

        }
        return result;
    }

    /**
     * @return 1：第一个设备（含未找到）；2：最后一个设备；0：其他
     */
    @Override
    public int isCanTurnDeviceBy(MoreDeviceListEntity entity) {
        // Reports whether entity sits at the first (1) or last (2) position, matching by TerId; a
        // missing entity counts as first, and a null or empty list gives 0.
        int index = 0;
        if (mMoreDeviceListLocationDatas != null && mMoreDeviceListLocationDatas.size() > 0) {


            for (; index < mMoreDeviceListLocationDatas.size(); index++) {
                MoreDeviceListEntity moreDeviceListEntity = mMoreDeviceListLocationDatas.get(index);
                if (moreDeviceListEntity.TerId == entity.TerId) {
                    break;
                }
            }
            // Not found falls back to index 0, so the result is 1.
            if (index >= mMoreDeviceListLocationDatas.size()) {
                index = 0;
            }

            // In a one-device list both checks pass and the later first-position check wins,
            // giving 1.
            int isCan = 0;
            if (index == mMoreDeviceListLocationDatas.size() - 1) {
                isCan = 2;
            }

            if (index == 0) {
                isCan = 1;
            }
            return isCan;
        }
        return 0;
    }

    /**
     * A phone fix counts as valid when it exists and at least one coordinate differs from the
     * Double.MIN_VALUE marker.
     */
    @Override
    public boolean isPhoneLocationNormalWork() {
        if (mpoint != null) {
            if (mpoint.latitude != Double.MIN_VALUE || mpoint.longitude != Double.MIN_VALUE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Centers on the phone with a square reaching the farthest device plus 300 m: a farthest
     * device 2000 m away gives distanceToDegrees(2300). Without a valid fix nothing moves.
     */
    @Override
    public void showPhoneLocationInCenter(ArrayList<MoreDeviceListEntity> moreDeviceListLocationDatas) {
        if (isPhoneLocationNormalWork()) {

            LatLng center = mpoint;


            double maxDistance = 0;

            // The list must not be null; an empty list gives a square of 300 m around the phone.
            for (MoreDeviceListEntity entity : moreDeviceListLocationDatas) {
                LatLng latLng = new LatLng(entity.BLatitude, entity.BLongitude);
                double distance = DistanceUtil.getDistance(center, latLng);
                if (distance > maxDistance) {
                    maxDistance = distance;
                }
            }
            // The 300 m margin keeps the farthest device off the edge of the view.
            double degrees = mMapUtil.distanceToDegrees(maxDistance + 300);


            LatLng north = new LatLng(center.latitude + degrees, center.longitude);
            LatLng south = new LatLng(center.latitude - degrees, center.longitude);
            LatLng east = new LatLng(center.latitude, center.longitude + degrees);
            LatLng west = new LatLng(center.latitude, center.longitude - degrees);


            LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();

            mBuilder.include(north);
            mBuilder.include(south);
            mBuilder.include(east);
            mBuilder.include(west);

            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(mBuilder.build());
            mBaiduMap.animateMapStatus(mMapStatusUpdate);
        }

    }


    /**
     * Moves the camera for the car page: type 0 centers on the car, other types fit the car with
     * the fence center and phone; nothing moves without needMoveCarmera or a car position.
     */
    @Override
    public void showPhoneAndDeviceAndMineLocationInCamera(int currentOperateType, boolean isAnimator, boolean needMoveCarmera, boolean fromOnResum) {

        try {
            LatLng latLngPhone = oneKeyFenceLatLng;
            LatLng latLngCar = mCarLatlng;
            LatLng latLngMineLocation = mpoint;


            if (needMoveCarmera && mCarLatlng != null) {
                if (currentOperateType == 0) {
                    MapStatusUpdate mapStatusUpdate;
                    // Coming from onResume also sets zoom 17; otherwise the current zoom is kept.
                    if (fromOnResum) {
                        mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(mCarLatlng, 17);
                    } else {
                        mapStatusUpdate = MapStatusUpdateFactory.newLatLng(mCarLatlng);
                    }

                    if (isAnimator) {
                        mBaiduMap.animateMapStatus(mapStatusUpdate);
                    } else {
                        mBaiduMap.setMapStatus(mapStatusUpdate);
                    }
                } else {
                    LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();

                    if (oneKeyFenceLatLng != null) {
                        mBuilder.include(oneKeyFenceLatLng);
                    }
                    mBuilder.include(mCarLatlng);
                    if (isPhoneLocationNormalWork()) {
                        mBuilder.include(mpoint);
                    }

                    // Any other type fits the fence center (when there is a fence), the car and a
                    // valid phone location in a 900x600 px area.
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(mBuilder.build(), 900, 600);

                    if (isAnimator) {
                        mBaiduMap.animateMapStatus(mapStatusUpdate);
                    } else {
                        mBaiduMap.setMapStatus(mapStatusUpdate);
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    /**
     * Replaces the marker listener: taps on stop markers report their device, other bundled
     * markers reopen the info window.
     */
    @Override
    public void getParkingPointDevice(MyOnClickListerer myOnClickListerer) {
        mMoreDeviceOnclickListener = myOnClickListerer;
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                Bundle bundle = marker.getExtraInfo();
                if (bundle != null) {
                    // Only markers from drawPlaybackLine carry "bubbleDevice"; a marker without
                    // any bundle does nothing.
                    Serializable serializable = bundle.getSerializable("bubbleDevice");
                    if (serializable != null) {
                        Device device = (Device) serializable;
                        if (mMoreDeviceOnclickListener != null) {
                            mMoreDeviceOnclickListener.onClick(device);
                        }
                        isShowWindow = true;
                    } else {
                        // mInfoWindow must already exist from showWindowAndMoveCamera for this to
                        // show anything.
                        mBaiduMap.showInfoWindow(mInfoWindow);
                        isShowWindow = true;
                    }
                }


                return false;
            }
        });
    }

    /**
     * Drops the selection and redraws so no bubble stays highlighted; the camera does not move.
     */
    @Override
    public void clearMoreDeviceSelectedState() {
        mTempMoreDeviceMarker = null;
        // Clustering mode also drops mTempEntity, since it decides which device is drawn
        // highlighted.
        if (isMoreThan50) {
            mTempEntity = null;
            //刷新选中背景气泡
            mBaiduMap.clear();

            addMoreDeviceOverlay(mMoreDeviceListLocationDatas, false);
            float zoomOld = mBaiduMap.getMapStatus().zoom;
        } else {
            //非聚合，刷新选中背景气泡
            addMoreDeviceOverlay(mMoreDeviceListLocationDatas, false);
        }


    }

    /**
     * Selects a device without notifying the listener or moving the camera, unlike turnDeviceBy.
     */
    @Override
    public void setMoreDeviceSelectedState(MoreDeviceListEntity entity) {
        // With no list yet, the list becomes this single entity; an existing list is left
        // unchanged.
        if (mMoreDeviceListLocationDatas == null) {
            mMoreDeviceListLocationDatas = new ArrayList<>();
            mMoreDeviceListLocationDatas.add(entity);
        }


        Marker marker = null;

        // Builds the selection marker through reflection, the same way turnDeviceBy does.
        try {
            Constructor<Marker> constructor = null;
            constructor = Marker.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            constructor.newInstance();
            marker = constructor.newInstance();
            Field field = Marker.class.getDeclaredField("a");
            field.setAccessible(true);
            field.set(marker, new LatLng(entity.BLatitude, entity.BLongitude));
            Bundle bundle1 = new Bundle();
            bundle1.putSerializable("MoreDeviceListEntity", entity);
            marker.setExtraInfo(bundle1);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }


        // The marker's bundle holds the entity just stored, so the selection is recorded and the
        // view redrawn.
        Bundle bundle = marker.getExtraInfo();
        if (bundle != null) {
            Serializable serializable = bundle.getSerializable("MoreDeviceListEntity");
            if (serializable != null && serializable instanceof MoreDeviceListEntity) {

                mTempMoreDeviceMarker = marker;
                if (isMoreThan50) {
                    mTempEntity = entity;
                    //刷新选中背景气泡
                    mBaiduMap.clear();

                    addMoreDeviceOverlay(mMoreDeviceListLocationDatas, false);
                    float zoomOld = mBaiduMap.getMapStatus().zoom;
                } else {
                    //非聚合，刷新选中背景气泡
                    addMoreDeviceOverlay(mMoreDeviceListLocationDatas, false);
                }
            }
        }
    }

    /**
     * Puts a marker for a pushed message and animates to it at zoom 15.
     */
    @Override
    public void addMarker(@DrawableRes int resourceId, final PushMsgPollEntity entityData) {
        // Baidu coordinates of both 0 mean they were never filled; the GPS latitude and longitude
        // are converted and written back into the caller's entity.
        if (entityData.BLatitude == 0 && entityData.BLongitude == 0) {
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);

            LatLng sourceLatLng = new LatLng(entityData.Latitude, entityData.Longitude);

            converter.coord(sourceLatLng);
            LatLng desLatLng = converter.convert();

            entityData.BLatitude = desLatLng.latitude;
            entityData.BLongitude = desLatLng.longitude;
        }


        LatLng latLng = new LatLng(entityData.BLatitude, entityData.BLongitude);
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(resourceId);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(latLng).icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);

        //设置地图中心
        MapStatusUpdate u1 = MapStatusUpdateFactory.newLatLngZoom(latLng, 15);
        // Centers on the marker with zoom 15 and animation.
        mBaiduMap.animateMapStatus(u1);
    }

    /**
     * Handles a cluster item tap: stores the entity, animates to it, notifies the listener and
     * redraws so the device appears as its own highlighted marker.
     */
    public void setDeviceSelected(MoreDeviceListEntity moreDeviceListEntity) {
        mTempEntity = moreDeviceListEntity;
        MapStatusUpdate u1 = MapStatusUpdateFactory.newLatLng(new LatLng(moreDeviceListEntity.BLatitude, moreDeviceListEntity.BLongitude));
        mBaiduMap.animateMapStatus(u1);
        if (mMoreDeviceOnclickListener != null) {
            mMoreDeviceOnclickListener.onClick(mTempEntity);
        }

        //刷新选中背景气泡
        addMoreDeviceOverlay(mMoreDeviceListLocationDatas, false);
    }
}
