/*
 * Stand-in for the Baidu map SDK's clustering helper (ClusterManager, as customised by the app):
 * a plain stand-in, not the vendor's code.
 *
 * cluster() groups the items on a grid fixed to the earth whose cells are CELL_PX pixels wide
 * at the map's current zoom (see Projection): items sharing a cell form one Cluster. The
 * DefaultClusterRenderer then draws one marker per cluster: an item alone shows its own icon,
 * a group shows a round badge with its count. The manager is the map's
 * OnMapStatusChangeListener (regroups when the zoom changes) and OnMarkerClickListener (a tap
 * on a lone item goes to OnClusterItemClickListener, on a group to OnClusterClickListener).
 * After each drawing it calls OnDeviceStatusChangeListener.setOnDeviceStatusChangeListener().
 */
package com.baidu.mapapi.clusterutil.clustering;

import android.content.Context;

import com.baidu.mapapi.clusterutil.clustering.view.DefaultClusterRenderer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.bj.jhwlkj.ytzc.custom.moredevices.OnDeviceStatusChangeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener {

    /** Width of a grid cell in screen pixels. */
    static final int CELL_PX = 100;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final BaiduMap mMap;
    private final List<T> mItems = new ArrayList<T>();
    private final DefaultClusterRenderer<T> mRenderer;
    private OnClusterClickListener<T> mClusterClickListener;
    private OnClusterItemClickListener<T> mClusterItemClickListener;
    private OnDeviceStatusChangeListener mDeviceStatusChangeListener;
    private float mClusteredZoom = Float.NaN;

    public ClusterManager(Context context, BaiduMap map) {
        mMap = map;
        mRenderer = new DefaultClusterRenderer<T>(context, map);
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mClusterItemClickListener = listener;
    }

    public void setOnDeviceStatusChangeListener(OnDeviceStatusChangeListener listener) {
        mDeviceStatusChangeListener = listener;
    }

    /** Forgets the items; the markers drawn stay until the next cluster(). */
    public void clearItems() {
        mItems.clear();
    }

    public void addItems(Collection<T> items) {
        mItems.addAll(items);
    }

    /** Groups the items at the current zoom and redraws the markers. */
    public void cluster() {
        float zoom = mMap.getMapStatus().zoom;
        double cellDegrees = CELL_PX * 360.0 / (256.0 * Math.pow(2, zoom));
        Map<String, Cluster<T>> cells = new LinkedHashMap<String, Cluster<T>>();
        for (T item : mItems) {
            long row = (long) Math.floor(item.getPosition().latitude / cellDegrees);
            long column = (long) Math.floor(item.getPosition().longitude / cellDegrees);
            String key = row + ":" + column;
            Cluster<T> cluster = cells.get(key);
            if (cluster == null) {
                cluster = new Cluster<T>();
                cells.put(key, cluster);
            }
            cluster.add(item);
        }
        mClusteredZoom = zoom;
        Set<Cluster<T>> clusters = new LinkedHashSet<Cluster<T>>(cells.values());
        mRenderer.onClustersChanged(clusters);
        if (mDeviceStatusChangeListener != null) {
            mDeviceStatusChangeListener.setOnDeviceStatusChangeListener();
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
        // Nothing to do until the camera has moved.
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status, int reason) {
        // Nothing to do until the camera has moved.
    }

    /** While the camera moves, regroups when the zoom changed, at most once per refresh interval. */
    @Override
    public void onMapStatusChange(MapStatus status) {
        if (status.zoom != mClusteredZoom && mRenderer.mayRefresh()) {
            cluster();
        }
    }

    /** When the camera stops, regroups if the zoom differs from the last grouping. */
    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        if (status.zoom != mClusteredZoom && !Float.isNaN(mClusteredZoom)) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = mRenderer.getCluster(marker);
        if (cluster == null) {
            return false;
        }
        if (cluster.getSize() == 1) {
            T item = cluster.getItems().iterator().next();
            return mClusterItemClickListener != null && mClusterItemClickListener.onClusterItemClick(item);
        }
        return mClusterClickListener != null && mClusterClickListener.onClusterClick(cluster);
    }
}
