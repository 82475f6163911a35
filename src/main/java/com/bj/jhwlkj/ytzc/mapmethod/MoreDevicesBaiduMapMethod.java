/*
 * Drives a Baidu map for a screen that shows many devices at once. It builds the map view inside a
 * given RelativeLayout, restores the last saved phone position, runs phone location updates and
 * draws one marker per device. addMoreDeviceOverlay is the central drawing path: with 50 devices
 * or fewer it adds plain markers whose icons are snapshots of a reused view, and above 50 it hands
 * items to a ClusterManager. The current selection lives in mTempMoreDeviceMarker (plain markers)
 * and mTempEntity (clustered items); the renderers and turnDeviceBy both read it. Call initMap,
 * initView and initMoreDeviceMap before drawing, because the later methods use context, mBaiduMap
 * and the inflated overlay view.
 */
package com.bj.jhwlkj.ytzc.mapmethod;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.activity.main.MainActivity;
import com.bj.jhwlkj.ytzc.base.MyOnClickListerer;
import com.bj.jhwlkj.ytzc.custom.MyToast;
import com.bj.jhwlkj.ytzc.custom.moredevices.MyItem;
import com.bj.jhwlkj.ytzc.custom.moredevices.OnDeviceStatusChangeListener;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.entity.MoreDeviceListEntity;
import com.bj.jhwlkj.ytzc.util.BaiduMapUtil;
import com.bj.jhwlkj.ytzc.util.LogUtil;
import com.bj.jhwlkj.ytzc.util.SPUtils;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides the map interface, it is the listener for geocoder results, cluster device status, map
 * load and map render; of these only the reverse geocode callback stores anything (the city name).
 */
public class MoreDevicesBaiduMapMethod implements MoreDevicesMapMethodInterface,
OnGetGeoCoderResultListener,OnDeviceStatusChangeListener,
BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapRenderCallback{

	/**
	 * Set by initMap and set to null in onDestroy, so no method that reads it may run after
	 * onDestroy.
	 */
	private Context context;
	/**
	 * Holds either a TextureMapView or a MapView; the lifecycle methods test which one with
	 * instanceof and cast, so initView must run before onPause, onResume or onDestroy.
	 */
	private ViewGroup mMapView = null;// 百度地图
	/**
	 * Last phone position from the location listener. It is the start point for walking navigation
	 * and one end of the span in moveCamera(boolean, boolean).
	 */
	private LatLng mpoint;
	private BaiduMap mBaiduMap;
	/**
	 * Device position taken from setData; it is the destination for navigation and the target of
	 * moveCameraToCarLocation.
	 */
	private LatLng mCarLatlng;
	/**
	 * Becomes true 2000 ms after initListen. Until then, location fixes only update mpoint unless
	 * mStartGetPhoneLatlon is set.
	 */
	private boolean isPositionStart = false; // 是否已经开始定位
	private BaiduMapUtil mMapUtil = new BaiduMapUtil();
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private String cityName;
	private ArrayList<MoreDeviceListEntity> mMoreDeviceListLocationDatas;
	private MoreDeviceListEntity mTempEntity;

	/**
	 * Selected marker in plain mode. After turnDeviceBy it can hold a Marker built by reflection
	 * that was never added to the map.
	 */
	private Marker mTempMoreDeviceMarker;
	private RelativeLayout mParent;//获取views
	private Boolean mStartGetPhoneLatlon = false;//开始获取手机定位
	private View map_view;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * One inflated view is shared by every device icon: it is set up for a device and then
	 * snapshotted with BitmapDescriptorFactory.fromView, so icons must be rendered one after
	 * another.
	 */
	View mMoreDeviceBackgroundOverlayView = null;
	private MyOnClickListerer mMoreDeviceOnclickListener;
	/**
	 * Kept so that plain mode can register this listener again after cluster mode has made the
	 * ClusterManager the marker click listener.
	 */
	private BaiduMap.OnMarkerClickListener mMoreDeviceMarkerClickListener;
	/**
	 * Indexed by RunStatus minus one for statuses 1 to 3; initMoreDeviceOverlayBackground uses the
	 * un_use icon for any other status.
	 */
	private int[] mDeviceIconIds = new int[] {
			R.drawable.baidumap_device_icon_moving,
			R.drawable.baidumap_device_icon_stop,
			R.drawable.baidumap_device_icon_offline};
	private int[] mPopupIconIds = new int[] {
			R.drawable.baidumap_icon_paopao_moving,
			R.drawable.baidumap_icon_paopao_stop,
			R.drawable.baidumap_icon_paopao_offline};
	private int[] mPopupIconPressedIds = new int[] {
			R.drawable.baidumap_icon_paopao_moving_checked,
			R.drawable.baidumap_icon_paopao_stop_checked,
			R.drawable.baidumap_icon_paopao_offline_checked};
	private ImageView ivCheZi;
	private Fragment mFragment;
	private Device mDevice;
	// 聚合

	private ClusterManager mClusterManager;
	List<LatLng> mPoints = new ArrayList<LatLng>();
	private ArrayList<MyItem> mTempMoreDeviceListLocationDatas = new ArrayList<MyItem>();
	private List myItems;
	private Overlay overlay;
	/**
	 * Chooses the drawing mode; addMoreDeviceOverlay sets it from the size of the latest list, and
	 * the click handlers and turnDeviceBy branch on it.
	 */
	private boolean isMoreThan50;
	private boolean isPreMoreThan50;
	private int clusterPosition = -1;
	@Override
	public void initMap(Context context) {
		this.context = context;
		// The SDK is initialised with the application context before initView creates any map
		// view, since the map views need it.
		SDKInitializer.initialize(context.getApplicationContext());
	}

	@Override
	public void initView(Fragment fragment, View view) {
		// A TextureMapView is used when the host is MainActivity and a MapView for any other
		// context; the map fills the parent, which must be a RelativeLayout or the cast fails.
		if (context instanceof MainActivity) {
			mMapView = new TextureMapView(context);
		} else {
			mMapView = new MapView(context);
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		((RelativeLayout) view).addView(mMapView, layoutParams);
		map_view = view;
		mMapView.setClickable(true);
		mMapView.setFocusable(true);
		BaiduMapUtil.hideZoomView(mMapView);

		if (mMapView instanceof TextureMapView) {
			mBaiduMap = ((TextureMapView)mMapView).getMap();
		} else if (mMapView instanceof MapView) {
			mBaiduMap = ((MapView) mMapView).getMap();
		}

		// The listener saves the position as strings; the "0.0" defaults mean nothing has been
		// saved, and then only zoom 15 is applied. For example, saved "30.5" and "114.3" centre
		// the map there at zoom 15. A parse failure is caught and leaves the map status unchanged.
		try {
			String lat = SPUtils.getString(context, "point_lat", "0.0");
			String lon = SPUtils.getString(context, "point_lon", "0.0");
			Double latiude = Double.valueOf(lat);
			Double longitude = Double.valueOf(lon);
			if(latiude!=0 && longitude!=0){
				LatLng point = new LatLng(latiude,longitude);
				MapStatus ms = new MapStatus.Builder().target(point).zoom(15).build();
				MapStatusUpdate mMapstatusupdate = MapStatusUpdateFactory
						.newMapStatus(ms);
				mBaiduMap.setMapStatus(mMapstatusupdate);
			}else{
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));//改变缩放级别
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		mBaiduMap.getUiSettings().setRotateGesturesEnabled(false); // 关闭手动转动地图
		mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);// 关闭俯视
		// These placeholder listeners return false, which leaves the SDK's default handling in
		// place; initMoreDeviceMap and addMoreDeviceOverlay replace the marker listener later.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {

				return false;

			}
		});
		mBaiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
			@Override
			public boolean onMyLocationClick() {
				return false;
			}
		});

	}

	@Override
	public void initListen(Fragment fragment, View view) {
		this.mFragment = fragment;
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent motionEvent) {
			}
		});
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {
				// Tapping blank map or a POI closes the shown info window, which is usually the
				// phone-location bubble from showMineLocationWindow.
				mBaiduMap.hideInfoWindow();
			}

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				mBaiduMap.hideInfoWindow();

				return false;
			}
		});


		// The Handler is bound to the looper of the calling thread. Until it fires, location fixes
		// are not drawn unless setStartGetPhoneLatlon(true) was called.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isPositionStart = true;
			}
		}, 2000);

	}

	@Override
	public void luKuang(boolean isLuKuang) {
		mBaiduMap.setTrafficEnabled(isLuKuang);
	}

	/**
	 * 缩放地图显示等级
	 *
	 * @param isZoomOut
	 */
	@Override
	public void zoomOut(boolean isZoomOut) {
		try {
			if (isZoomOut) {
				// Zooming out is refused only at level 0 or below, and zooming in only above 26;
				// in both cases the user is told by a toast instead.
				float level = mBaiduMap.getMapStatus().zoom;
				if (level > 0) {
					mBaiduMap
							.animateMapStatus(MapStatusUpdateFactory.zoomOut());
				} else {
					MyToast.makeText("已经缩至最小！");
				}
			} else {
				float level = mBaiduMap.getMapStatus().zoom;
				if (level <= 26) {
					mBaiduMap
							.animateMapStatus(MapStatusUpdateFactory.zoomIn());
				} else {
					MyToast.makeText("已经放至最大！");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 切换地图 true为卫星地图
	 */
	@Override
	public void mapTypeChange(boolean isSatellite) {
		try {

			if (mBaiduMap != null) {
				if (isSatellite) {
					// Both branches reset the overlook angle to 0 over 1000 ms and then switch the
					// tile type, so the tilt after a switch is always flat.
					MapStatusUpdate u = MapStatusUpdateFactory
							.newMapStatus(new MapStatus.Builder().overlook(0)
									.build());
					mBaiduMap.animateMapStatus(u, 1000);
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				} else {
					MapStatusUpdate u = MapStatusUpdateFactory
							.newMapStatus(new MapStatus.Builder().overlook(0)
									.build());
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
		if (mMapView instanceof TextureMapView) {
			((TextureMapView) mMapView).onPause();
		} else {
			((MapView) mMapView).onPause();
		}
	}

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

	@Override
	public void onResume() {
		if (mMapView instanceof TextureMapView) {
			((TextureMapView) mMapView).onResume();
		} else {
			((MapView) mMapView).onResume();
		}
	}

	@Override
	public void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// Teardown order: stop location, turn off the location layer, remove overlays, destroy the
		// map view, detach child views, then release the location client's internals.
		mBaiduMap.setMyLocationEnabled(false);
		context = null;
		if(mBaiduMap != null){
			mBaiduMap.setMyLocationEnabled(false);
			mBaiduMap.clear();
		}
		if(mMapView instanceof TextureMapView){
			((TextureMapView) mMapView).onDestroy();
		}else{
			((MapView) mMapView).onDestroy();
		}
		if(mParent != null) {
			mParent.removeAllViews();
			mParent.destroyDrawingCache();
			mParent=null;
		}

		try {
			if(mLocClient != null){
				// 通过反射释放定位客户端持有的引用，避免内存泄漏
				Field f = LocationClient.class.getDeclaredField("mContext");
				f.setAccessible(true);
				f.set(mLocClient, null);

				Field filedHandler = LocationClient.class.getDeclaredField("mHandler");
				Field filedmScheduledRequest= LocationClient.class.getDeclaredField("mScheduledRequest");
				Field filedmLocationListeners = LocationClient.class.getDeclaredField("mLocationListeners");
				filedHandler.setAccessible(true);
				filedmScheduledRequest.setAccessible(true);
				filedmLocationListeners.setAccessible(true);
				Handler mHandler = (Handler) filedHandler.get(mLocClient);
				Object mScheduledRequest = filedmScheduledRequest.get(mLocClient);
				Object mLocationListeners = filedmLocationListeners.get(mLocClient);

				LogUtil.e("tagg",mHandler);
				// The pending scheduled request is taken off the client's handler before the
				// handler reference is set to null and the registered listeners are cleared, so no
				// queued fix can reach myListener later.
				mHandler.removeCallbacks((Runnable) mScheduledRequest);

				filedHandler.set(mLocClient, null);
				((ArrayList)mLocationListeners).clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setData(Device data) {
		this.mDevice = data;
		// Only the coordinates are derived here; locationIsNull reports true until this has run.
		mCarLatlng = new LatLng(mDevice.getLat(), mDevice.getLon());

	}

	/**
	 * 接收定位信息
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			try {
				// mpoint is updated on every fix, even while drawing is still held back by the two
				// flags below, so navigation and moveCamera always see the latest position.
				mpoint = new LatLng(location.getLatitude(), location.getLongitude());

				if (!isPositionStart && !mStartGetPhoneLatlon)
					return;

				if (location == null || mMapView == null) {
					MyToast.makeText(context.getResources().getString(
							R.string.location_error));
					return;
				}

				// A fix whose latitude and longitude both equal Double.MIN_VALUE is treated as
				// having no position: the location layer and the info window are not updated, but
				// the values are still saved.
				if (mpoint.latitude == Double.MIN_VALUE
						&& mpoint.longitude == Double.MIN_VALUE) {

				} else {
					// Direction is fixed at 100; accuracy comes from the fix radius in metres.
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(location.getRadius())
							.direction(100)
							.latitude(location.getLatitude())
							.longitude(location.getLongitude()).build();
					mBaiduMap.setMyLocationData(locData);
					showMineLocationWindow();
				}
				// These keys are the ones initView reads to centre the map on the next start.
				SPUtils.putString(context,"point_lat",""+location.getLatitude());
				SPUtils.putString(context,"point_lon",""+location.getLongitude());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public boolean locationIsNull() {
		// True when there is no device position yet or the map has not been created by initView.
		return mCarLatlng == null || mBaiduMap == null;
	}

	@Override
	public void startPosition() {
		mBaiduMap.setMyLocationEnabled(true);
		// The first call creates the client: GPS on, bd09ll coordinates to match the map, and a
		// fix every 15000 ms. Later calls only ask the running client for one more fix.
		if (mLocClient == null) {
			mLocClient = new LocationClient(context.getApplicationContext());
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll");
			option.setScanSpan(15000);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}else{
			mLocClient.requestLocation();
		}
	}

	private void showMineLocationWindow() {
		if(mpoint == null)return;
		if(mpoint.latitude == Double.MIN_VALUE && mpoint.longitude == Double.MIN_VALUE){
			return;
		}
		// The layout is snapshotted into a bitmap and shown 20 pixels above mpoint. The map shows
		// one info window at a time, so this replaces any other window.
		View view = View.inflate(context, R.layout.baidumap_item_for_mine_location, null);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
		InfoWindow infoWindow = new InfoWindow(bitmap, mpoint, -20, new InfoWindow.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick() {
			}
		});
		mBaiduMap.showInfoWindow(infoWindow);

	}

	@Override
	public void startAppNavigation(int walkAuto) {
		try {
			if (mCarLatlng == null) {
				MyToast.makeText(context.getString(R.string.car_location_null));
				return;
			}
			// Navigation needs the Baidu Map app. Without it, a dialog offers a download page in
			// the browser and nothing is launched.
			boolean isAppInstalled = mMapUtil.isAppInstalled(context,
					"com.baidu.BaiduMap");
			if (!isAppInstalled) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("本操作需要安装地图app,您尚未安装百度地图app或app版本过低，请安装新版本百度地图？");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse("http://p.gdown.baidu.com/5711bd419fb1e8eed49d882c24b6b1334611648a88e19aa9e310f48aac99033d04f61d44ec9500b671165538009e78cde36eefeba35181b595ba86dee4977f0ed5d3e2d3d833ce3d1d90ac74c940534c5e612dbdfb89e5263088fe99e6b251615efb03f761d4463e0b273e83571e8ed1ad00b5ebc69bd5ee6199e9e766e92fcd3ac2b3c32934aec0b0b0e3dec6bff4c99e38f21a36d3ef1872eac41887d6217975f46d20fc43e1abc1250aa4f4faf97135e2b60fe9e2f60e5ba49f82138b49fb1741b24c707b7252db387317c6887565b023a15f30220b2c8547f43c31ac26267864acfde469d978cf9140095cb25d346882dc901bf8c2b9");
						intent.setData(content_url);
						context.startActivity(intent);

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
			if (isAppInstalled) {
				// walkAuto 0 starts walking navigation from mpoint; 1 opens a transit route; any
				// other value opens a driving route. The route options start from the "我的位置" label
				// instead of a coordinate.
				if (walkAuto == 0) {
					NaviParaOption para = new NaviParaOption().startPoint(mpoint)
							.endPoint(mCarLatlng);
					BaiduMapNavigation.openBaiduMapWalkNavi(para, context);
				} else if (walkAuto == 1) {
					RouteParaOption para = new RouteParaOption()
							.startName("我的位置").endPoint(mCarLatlng)
							.busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
					try {
						BaiduMapRoutePlan.openBaiduMapTransitRoute(para, context);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// finish is called right after the route is launched, even when the launch
					// threw and the exception was caught.
					BaiduMapRoutePlan.finish(context);
				} else {
					RouteParaOption para = new RouteParaOption()
							.startName("我的位置").endPoint(mCarLatlng)
							.busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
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

	@Override
	public void moveCamera(boolean isAnimate, boolean isMyPosition) {
		try {
			LatLng nowpoint = mpoint;
			LatLng carpoint = mCarLatlng;

			if (isMyPosition) {
				// The view is centred halfway between phone and device. The distance in metres is
				// turned into degrees by BaiduMapUtil and padded by 1.3, and four points are
				// offset that far along each axis. For example, 0.01° becomes diff 0.013, so the
				// bounds span 0.026° in latitude and in longitude around the midpoint. When
				// isMyPosition is false, nothing moves.
				LatLng centerPos = new LatLng(
						(nowpoint.latitude + carpoint.latitude) / 2,
						(nowpoint.longitude + carpoint.longitude) / 2);
				double distance = DistanceUtil.getDistance(nowpoint, carpoint);
				double diff = mMapUtil.distanceToDegrees(distance) * 1.3;
				LatLng southwest = new LatLng(centerPos.latitude + diff,
						centerPos.longitude);
				LatLng northeast = new LatLng(centerPos.latitude - diff,
						centerPos.longitude);
				LatLng southeast = new LatLng(centerPos.latitude,
						centerPos.longitude + diff);
				LatLng northwest = new LatLng(centerPos.latitude,
						centerPos.longitude - diff);
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				builder.include(southwest);
				builder.include(northeast);
				builder.include(southeast);
				builder.include(northwest);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(
						builder.build());
				if (isAnimate) {
					mBaiduMap.animateMapStatus(u);
				} else {
					mBaiduMap.setMapStatus(u);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
		// On failure it shows a toast and keeps the previous cityName.
		if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(context, "GetReverseGeoCodeResult Error",
					Toast.LENGTH_LONG).show();
			return;
		}
		cityName = reverseGeoCodeResult.getAddressDetail().city;
	}

	@Override
	public void moveCameraToCarLocation() {
		try {
			if (mCarLatlng == null || mBaiduMap == null)
				return;
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLng(mCarLatlng);
			// Unlike animateCamera, the map jumps straight to the device.
			mBaiduMap.setMapStatus(u);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除地图线路和点
	 */
	@Override
	public void clear() {
		if (mBaiduMap != null) {
			// Removes every overlay, including device markers and the cluster drawing, without
			// touching the stored device list or the selection.
			mBaiduMap.clear();

		}

	}

	@Override
	public void moveCamera(Device device) {
		try {
			LatLng carpoint = new LatLng(device.getLat(), device.getLon());
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(carpoint);
			mBaiduMap.setMapStatus(mapStatusUpdate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void animateCamera(Device device) {
		try {
			LatLng carpoint = new LatLng(device.getLat(), device.getLon());
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(carpoint);
			mBaiduMap.animateMapStatus(mapStatusUpdate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Point mapLatlngToScreenLocation(Device device) {
		// The result is in pixels relative to the map view, for the map's current projection.
		LatLng carpoint = new LatLng(device.getLat(), device.getLon());
		Projection projection = mBaiduMap.getProjection();
		Point screenXy = projection.toScreenLocation(carpoint);
		return screenXy;
	}

	@Override
	public void setStartGetPhoneLatlon(Boolean isGet) {
		this.mStartGetPhoneLatlon = isGet;
	}

	@Override
	public void initMoreDeviceMap(final MyOnClickListerer listerer) {

		mMoreDeviceOnclickListener = listerer;
		// The overlay view is inflated only once and reused for every device icon;
		// addMoreDeviceOverlay needs it, so this method must run before the first draw.
		if (mMoreDeviceBackgroundOverlayView == null) {
			mMoreDeviceBackgroundOverlayView = View.inflate(context,
					R.layout.baidumap_item_for_more_device, null);
			mMoreDeviceBackgroundOverlayView
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// The listener is kept in a field as well as registered, so that plain mode can restore it
		// after clustering.
		mBaiduMap.setOnMarkerClickListener(mMoreDeviceMarkerClickListener = new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// The entity is read from the extra info that addMoreDeviceOverlay attaches to
				// each plain marker under the "MoreDeviceListEntity" key.
				Bundle b = marker.getExtraInfo();
				if (b != null) {
					Serializable serializable = b.getSerializable("MoreDeviceListEntity");
					if (serializable != null && serializable instanceof MoreDeviceListEntity) {
						MoreDeviceListEntity entity = (MoreDeviceListEntity) serializable;
						if (listerer != null) {
							listerer.onClick(entity);
						}
						// The marker is stored before the redraw so the redraw finds its TerId and
						// draws that device pressed and on top.
						mTempMoreDeviceMarker = marker;
						if(!isMoreThan50){
							addMoreDeviceOverlay(mMoreDeviceListLocationDatas,false);
						}
						MapStatusUpdate u = MapStatusUpdateFactory
								.newLatLng(marker.getPosition());
						mBaiduMap.animateMapStatus(u);
						LogUtil.e("ItemClick","setOnMarkerClickListener");
					}
				}
				// Returning false leaves the click unconsumed, so the SDK's default marker
				// handling still runs.
				return false;
			}
		});
	}


	@Override
	public void showAllDevice(final ArrayList<MoreDeviceListEntity> moreDeviceListLocationDatas) {
		try {
			// In cluster mode the whole list is drawn again and framed (isShowAll true). Otherwise
			// only the camera is fitted to the given points, and markers already on the map stay
			// as they are.
			if(isMoreThan50){
				mBaiduMap.clear();
				addMoreDeviceOverlay(moreDeviceListLocationDatas,true);
			}else {
				if (moreDeviceListLocationDatas == null || moreDeviceListLocationDatas.size() <= 0) {
				} else {
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					for (int i = 0; i < moreDeviceListLocationDatas.size(); i++) {
						MoreDeviceListEntity entity = moreDeviceListLocationDatas
								.get(i);
						LatLng point = new LatLng(entity.BLatitude,
								entity.BLongitude);
						builder.include(point);
					}
					// The two 1000 values are the width and height in pixels for which the bounds
					// are fitted.
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(
							builder.build(), 1000, 1000);
					mBaiduMap.animateMapStatus(u);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void addMoreDeviceOverlay(
			ArrayList<MoreDeviceListEntity> moreDeviceListLocationDatas,
			boolean isShowAll) {
		// The list is kept for later marker clicks, cluster item clicks and turnDeviceBy, which
		// all draw it again. It must not be null; an empty list only clears the map.
		this.mMoreDeviceListLocationDatas = moreDeviceListLocationDatas;
		if (moreDeviceListLocationDatas.size() > 0) {
			final LatLngBounds.Builder builder = new LatLngBounds.Builder();
			mBaiduMap.clear();

			// clear() also removes the phone-location window, so it is shown again first.
			showMineLocationWindow();
			// Clustering starts at 51 devices; exactly 50 are still drawn as plain markers.
			isMoreThan50 = moreDeviceListLocationDatas.size() > 50;
			if(isMoreThan50){
				initCluster();
				// Registered again for each clustered list because plain mode may have put
				// mMoreDeviceMarkerClickListener back since initCluster ran.
				mBaiduMap.setOnMarkerClickListener(mClusterManager);
				mClusterManager.clearItems();
				if(myItems == null){
					myItems = new ArrayList<MyItem>();
				}
				myItems.clear();
				// The child views of the shared overlay view are looked up once, and each item's
				// callback reuses them.
				final RelativeLayout rl_content = (RelativeLayout) mMoreDeviceBackgroundOverlayView
						.findViewById(R.id.rl_content);
				final TextView tv_body = (TextView) mMoreDeviceBackgroundOverlayView
						.findViewById(R.id.tv_body);
				final ImageView iv_device_icon = (ImageView) mMoreDeviceBackgroundOverlayView
						.findViewById(R.id.iv_device_icon);
				for (int i = 0; i < moreDeviceListLocationDatas.size(); i++) {
					MoreDeviceListEntity entity = moreDeviceListLocationDatas
							.get(i);
					LatLng point = new LatLng(entity.BLatitude,
							entity.BLongitude);
					builder.include(point);
					Bundle bundle = new Bundle();
					bundle.putSerializable("MoreDeviceListEntity", entity);
					// Each item carries its entity and a callback, so the icon bitmap is built
					// only when the cluster renderer asks for it. At that time the item is drawn
					// pressed if its TerId matches mTempEntity.
					myItems.add(new MyItem(point,bundle,new MyItem.OnGetEntityBitmapDescriptorCallback() {
						@Override
						public BitmapDescriptor getBitmapDescriptor(Bundle bundle) {
							Marker mTempMoreDeviceMarker = MoreDevicesBaiduMapMethod.this.mTempMoreDeviceMarker;
							final MoreDeviceListEntity entity = (MoreDeviceListEntity) bundle.getSerializable("MoreDeviceListEntity");
							boolean isPressed = mTempEntity != null && mTempEntity.TerId == entity.TerId;
							initMoreDeviceOverlayBackground(rl_content,iv_device_icon,
									tv_body, entity,isPressed);
							LatLng point = new LatLng(entity.BLatitude,entity.BLongitude);
							builder.include(point);
							if (mTempMoreDeviceMarker != null) {
								int currentId = ((MoreDeviceListEntity)mTempMoreDeviceMarker.getExtraInfo().getSerializable("MoreDeviceListEntity")).TerId;
								int nextId = entity.TerId;
							}
							// 旋转角度
							iv_device_icon.setRotation(entity.Direction);
							BitmapDescriptor bitmap = BitmapDescriptorFactory
									.fromView(MoreDevicesBaiduMapMethod.this.mMoreDeviceBackgroundOverlayView);
							return bitmap;
						}
					}));


					// If the selected device is in the new list, mTempEntity is switched to the
					// new instance so later renders and turnDeviceBy use its current fields.
					if(mTempEntity != null && mTempEntity.TerId == moreDeviceListLocationDatas.get(i).TerId){
						mTempEntity = moreDeviceListLocationDatas.get(i);
					}
				}
				LogUtil.e("MoreDevice","设备数量="+myItems.size());
				float zoom = mBaiduMap.getMapStatus().zoom;
				mClusterManager.addItems(myItems);
				// Items are only handed over above; this call runs the grouping and draws the
				// clusters.
				mClusterManager.cluster();
			}else{
				// Cluster items are cleared so clusters from an earlier list of more than 50
				// devices do not reappear over the plain markers, and marker clicks go back to the
				// listener from initMoreDeviceMap.
				mBaiduMap.setOnMarkerClickListener(mMoreDeviceMarkerClickListener);
				if (mClusterManager != null)
					mClusterManager.clearItems();
				if(myItems != null)
					myItems.clear();
				final RelativeLayout rl_content = (RelativeLayout) mMoreDeviceBackgroundOverlayView
						.findViewById(R.id.rl_content);
				final TextView tv_body = (TextView) mMoreDeviceBackgroundOverlayView
						.findViewById(R.id.tv_body);
				final ImageView iv_device_icon = (ImageView) mMoreDeviceBackgroundOverlayView
						.findViewById(R.id.iv_device_icon);
				// Cleared again so that cluster drawings requested earlier cannot stay under the
				// new plain markers.
				mBaiduMap.clear();
				showMineLocationWindow();
				for (int i = 0; i < moreDeviceListLocationDatas.size(); i++) {
					Marker mTempMoreDeviceMarker = this.mTempMoreDeviceMarker;
					final MoreDeviceListEntity entity = moreDeviceListLocationDatas
							.get(i);
					// Pressed means the selected marker's entity has the same TerId, which works
					// even after that marker was removed by clear().
					boolean isPressed = mTempMoreDeviceMarker != null && ((MoreDeviceListEntity)mTempMoreDeviceMarker.getExtraInfo().getSerializable("MoreDeviceListEntity")).TerId == entity.TerId;
					initMoreDeviceOverlayBackground(rl_content,iv_device_icon,
							tv_body, entity,isPressed);
					LatLng point = new LatLng(entity.BLatitude,
							entity.BLongitude);
					builder.include(point);
					if (mTempMoreDeviceMarker != null) {
						int currentId = ((MoreDeviceListEntity)mTempMoreDeviceMarker.getExtraInfo().getSerializable("MoreDeviceListEntity")).TerId;
						int nextId = entity.TerId;
					}
					// 旋转角度
					iv_device_icon.setRotation(entity.Direction);
					// The shared view is snapshotted now, before the next device reconfigures it.
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromView(mMoreDeviceBackgroundOverlayView);
					MarkerOptions ooA = new MarkerOptions().position(point)
							.alpha(1.0f).anchor(0.5f, 0.7f).icon(bitmap);
					Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
					if (isPressed) {
						// The selected device is brought above overlapping markers.
						marker.setToTop();
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("MoreDeviceListEntity", entity);
					// The marker click listener and turnDeviceBy read this entity back.
					marker.setExtraInfo(bundle);
				}
			}
			// The bounds include every device in the list, so the camera frames all of them.
			if (isShowAll) {
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(
						builder.build(), 1000, 1000);
				mBaiduMap.animateMapStatus(u);
			}
		} else {
			mBaiduMap.clear();
		}
	}

	/**
	 * Runs its body only once. It registers the ClusterManager for map status changes and marker
	 * clicks (addMoreDeviceOverlay registers it again for each clustered list), and sets this
	 * class as the device status, map-loaded and render listener.
	 */
	private void initCluster(){
		if (mClusterManager == null) {
			// 初始化ClusterManager
			mClusterManager = new ClusterManager(context, mBaiduMap);
			// 设置地图监听，当地图状态发生改变时
			mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
			// 设置maker点击时的响应
			mBaiduMap.setOnMarkerClickListener(mClusterManager);
			mClusterManager.setOnDeviceStatusChangeListener(this);
			mBaiduMap.setOnMapLoadedCallback(this);
			mBaiduMap.setOnMapRenderCallbadk(this);
			// Clicking a cluster fits the camera to all its member positions, using the map view's
			// current width and height.
			mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyItem>() {
				@Override
				public boolean onClusterClick(Cluster<MyItem> cluster) {
					List<MyItem> items = (List<MyItem>) cluster.getItems();
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					int i = 0;
					for (MyItem item : items) {
						builder = builder.include(item.getPosition());
						LogUtil.e("map","log: i="+i+" pos="+item.getPosition().toString());
						i++;
					}

					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(
							builder.build(), mMapView.getWidth(),
							mMapView.getHeight());
					mBaiduMap.animateMapStatus(u);
					LogUtil.e("map","log: mBaiduMap.animateMapStatus(u)");
					return false;
				}
			});


			// The selection is stored only in mTempEntity. The whole list is then drawn again, so
			// the clicked item's icon is rebuilt in the pressed style.
			mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>() {
				@Override
				public boolean onClusterItemClick(MyItem item) {
					MoreDeviceListEntity deviceListEntity = (MoreDeviceListEntity) item.getBundle().get("MoreDeviceListEntity");
					mTempEntity = deviceListEntity;
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(item.getPosition());
					mBaiduMap.animateMapStatus(u);
					if(mMoreDeviceOnclickListener != null){
						mMoreDeviceOnclickListener.onClick(mTempEntity);
					}

					addMoreDeviceOverlay(mMoreDeviceListLocationDatas,false);
					return false;
				}
			});
		}
	}

	private void initMoreDeviceOverlayBackground(RelativeLayout rl_content,
												 ImageView iv_device_icon, TextView tv_body,
												 MoreDeviceListEntity entity,boolean isPress) {
		// Status 1, 2 and 3 choose matching icons and popups; any other status uses the un_use
		// icon with the offline popup. For example, RunStatus 2 unpressed gives the stop icon, the
		// stop popup and text color #3385FF. When pressed, the status popup is swapped for its
		// checked version and the text turns white.
		if (!isPress) {
			if (entity.RunStatus == 1) {
				iv_device_icon.setImageResource(mDeviceIconIds[0]);
				rl_content.setBackgroundResource(mPopupIconIds[0]);
				tv_body.setTextColor(Color.parseColor("#01B60A"));
			} else if (entity.RunStatus == 2) {
				iv_device_icon.setImageResource(mDeviceIconIds[1]);
				rl_content.setBackgroundResource(mPopupIconIds[1]);
				tv_body.setTextColor(Color.parseColor("#3385FF"));
			} else if (entity.RunStatus == 3) {
				iv_device_icon.setImageResource(mDeviceIconIds[2]);
				rl_content.setBackgroundResource(mPopupIconIds[2]);
				tv_body.setTextColor(Color.parseColor("#999999"));
			} else {
				iv_device_icon.setImageResource(R.drawable.baidumap_device_icon_un_use);
				rl_content.setBackgroundResource(mPopupIconIds[2]);
				tv_body.setTextColor(Color.parseColor("#999999"));
			}
		} else {
			if (entity.RunStatus == 1) {
				iv_device_icon
						.setImageResource(mDeviceIconIds[0]);
				rl_content
						.setBackgroundResource(mPopupIconPressedIds[0]);
				tv_body.setTextColor(Color.parseColor("#FFFFFF"));
			} else if (entity.RunStatus == 2) {
				iv_device_icon
						.setImageResource(mDeviceIconIds[1]);
				rl_content
						.setBackgroundResource(mPopupIconPressedIds[1]);
				tv_body.setTextColor(Color.parseColor("#FFFFFF"));
			} else if (entity.RunStatus == 3) {
				iv_device_icon
						.setImageResource(mDeviceIconIds[2]);
				rl_content
						.setBackgroundResource(mPopupIconPressedIds[2]);
				tv_body.setTextColor(Color.parseColor("#FFFFFF"));
			} else {
				iv_device_icon
						.setImageResource(R.drawable.baidumap_device_icon_un_use);
				rl_content
						.setBackgroundResource(mPopupIconPressedIds[2]);
				tv_body.setTextColor(Color.parseColor("#FFFFFF"));
			}
		}

		tv_body.setText(entity.TerName);
	}

	@Override
	public void setOnDeviceStatusChangeListener() {
	}

	@Override
	public int turnDeviceBy(boolean isAdd) {
		// Returns 0 normally, 1 when the new selection is the first device and 2 when it is the
		// last. With no current selection it selects the first device and returns 0 whichever
		// direction is given.
		int result = 0;
		DefaultClusterRenderer.mLastRefreshTime = 0;

		if (mMoreDeviceListLocationDatas != null && mMoreDeviceListLocationDatas.size() > 0) {
			Marker marker = null;
			// While clustered, a cluster-item click records the selection in mTempEntity only.
			if (mTempMoreDeviceMarker != null || (isMoreThan50 && mTempEntity != null)) {
				int indexPos = 0;
				// The selection is matched by TerId; if no entry matches, indexPos stays 0.
				for (int i = 0; i< mMoreDeviceListLocationDatas.size(); i++) {
					MoreDeviceListEntity moreDeviceListEntity = mMoreDeviceListLocationDatas.get(i);
					MoreDeviceListEntity moreDeviceListEntity2 = isMoreThan50 && mTempEntity != null ? mTempEntity
							: (MoreDeviceListEntity) mTempMoreDeviceMarker.getExtraInfo().getSerializable("MoreDeviceListEntity");
					if (moreDeviceListEntity.TerId == moreDeviceListEntity2.TerId) {
						indexPos = i;
						break;
					}
				}
				// The index is clamped to the list. For example, with 5 devices and index 3,
				// stepping forward gives 4, which is size minus one, so the result is 2; stepping
				// forward again keeps 4 and still returns 2.
				if (isAdd) {
					if (indexPos < mMoreDeviceListLocationDatas.size()-1) {
						indexPos++;
					}
					if (indexPos == mMoreDeviceListLocationDatas.size()-1) {
						result = 2;
					}
				} else {
					if (indexPos > 0) {
						indexPos--;
					}
					if (indexPos == 0) {
						result = 1;
					}
				}
				// Builds a Marker that is never added to the map and writes the chosen device's
				// LatLng into its private field a by reflection. With the entity in its extra
				// info, the code below can treat it like a clicked marker.
				try {
					// 通过反射构造一个不添加到地图上的Marker，仅用于携带位置和设备信息
					Class<Marker> c = Marker.class;
					MoreDeviceListEntity moreDeviceListEntity = mMoreDeviceListLocationDatas.get(indexPos);
					Constructor<Marker> declaredConstructor = c.getDeclaredConstructor();
					declaredConstructor.setAccessible(true);
					Marker marker2 = declaredConstructor.newInstance();
					marker2 = declaredConstructor.newInstance();
					Field field = c.getDeclaredField("a");
					field.setAccessible(true);
					field.set(marker2, new LatLng(moreDeviceListEntity.BLatitude,moreDeviceListEntity.BLongitude));
					Bundle bundle = new Bundle();
					bundle.putSerializable("MoreDeviceListEntity", moreDeviceListEntity);
					marker2.setExtraInfo(bundle);
					marker = marker2;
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
			} else {
				// Without a selection, the first device in the list becomes the target.
				try {
					Class<Marker> c = Marker.class;
					MoreDeviceListEntity moreDeviceListEntity = mMoreDeviceListLocationDatas.get(0);
					Constructor<Marker> declaredConstructor = c.getDeclaredConstructor();
					declaredConstructor.setAccessible(true);
					Marker marker2 = declaredConstructor.newInstance();
					marker2 = declaredConstructor.newInstance();
					Field field = c.getDeclaredField("a");
					field.setAccessible(true);
					field.set(marker2, new LatLng(moreDeviceListEntity.BLatitude,moreDeviceListEntity.BLongitude));
					Bundle bundle = new Bundle();
					bundle.putSerializable("MoreDeviceListEntity", moreDeviceListEntity);
					marker2.setExtraInfo(bundle);
					marker = marker2;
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
			}

			Bundle b = marker.getExtraInfo();
			if (b != null) {
				Serializable serializable = b.getSerializable("MoreDeviceListEntity");
				if (serializable != null && serializable instanceof MoreDeviceListEntity) {
					MoreDeviceListEntity entity = (MoreDeviceListEntity) serializable;
					if (mMoreDeviceOnclickListener != null) {
						mMoreDeviceOnclickListener.onClick(entity);
					}
					// Stored as the selection, so the plain-mode redraw compares each device's
					// TerId against this marker's entity.
					mTempMoreDeviceMarker = marker;
					// In cluster mode mTempEntity is also set so the item callbacks draw it
					// pressed; after the redraw the map is set to zoom 17 and then centred on the
					// device.
					if(isMoreThan50){
						mTempEntity = entity;
						mBaiduMap.clear();
						addMoreDeviceOverlay(mMoreDeviceListLocationDatas,false);
						float zoom = mBaiduMap.getMapStatus().zoom;
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));//改变缩放级别
					}else {
						addMoreDeviceOverlay(mMoreDeviceListLocationDatas, false);
					}
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(marker.getPosition());
					// Applied without animation, so the device is centred right after the redraw.
					mBaiduMap.setMapStatus(u);
				}
			}
		}
		return result;
	}

	@Override
	public void onMapRenderFinished() {

	}

	@Override
	public void onMapLoaded() {
		LogUtil.e("ItemClick-L",	"onMapLoaded");
	}
}
