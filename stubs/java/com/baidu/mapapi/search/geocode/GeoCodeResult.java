/*
 * Stand-in for the Baidu map SDK (GeoCodeResult): a plain stand-in, not the vendor's code.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

    public GeoCodeResult(ERRORNO error) {
        super(error);
    }
}
