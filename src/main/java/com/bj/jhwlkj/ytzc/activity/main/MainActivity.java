package com.bj.jhwlkj.ytzc.activity.main;

import com.bj.jhwlkj.ytzc.util.permission.PermissionActivity;

/**
 * 主界面(地图首页)的基类。地图方法类用它判断自己是否显示在主界面上
 * (主界面用 TextureMapView，其它界面用 MapView)。
 */
public abstract class MainActivity extends PermissionActivity {
}
