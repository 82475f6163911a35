/*
 * Stand-in for the Baidu map SDK's clustering helper (ClusterItem, as customised by the app):
 * a plain stand-in, not the vendor's code. One point to cluster, with the icon it shows alone.
 */
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    BitmapDescriptor getBitmapDescriptor();
}
