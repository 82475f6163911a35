/*
 * Stand-in for the Baidu map SDK (TextureMapView): a plain stand-in, not the vendor's code.
 * A ViewGroup holding a BaiduMap (getMap); see BaseMapView for what it shows.
 */
package com.baidu.mapapi.map;

import android.content.Context;

public class TextureMapView extends BaseMapView {

    public TextureMapView(Context context) {
        super(context, null);
    }
}
