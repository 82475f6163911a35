/*
 * Stand-in for the Baidu map SDK's clustering helper (Cluster): a plain stand-in, not the vendor's code.
 * Items drawn as one marker, at the mean of their positions.
 */
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Cluster<T extends ClusterItem> {

    private final List<T> mItems = new ArrayList<T>();

    Cluster() {
    }

    void add(T item) {
        mItems.add(item);
    }

    /** The items, as a List. */
    public Collection<T> getItems() {
        return Collections.unmodifiableList(mItems);
    }

    public int getSize() {
        return mItems.size();
    }

    public LatLng getPosition() {
        double lat = 0;
        double lng = 0;
        for (T item : mItems) {
            lat += item.getPosition().latitude;
            lng += item.getPosition().longitude;
        }
        return new LatLng(lat / mItems.size(), lng / mItems.size());
    }
}
