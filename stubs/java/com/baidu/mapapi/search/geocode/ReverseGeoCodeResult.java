/*
 * Stand-in for the Baidu map SDK (ReverseGeoCodeResult): a plain stand-in, not the vendor's code.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String city;
    }

    private final AddressComponent mAddressDetail;

    public ReverseGeoCodeResult(ERRORNO error, AddressComponent addressDetail) {
        super(error);
        mAddressDetail = addressDetail;
    }

    public AddressComponent getAddressDetail() {
        return mAddressDetail;
    }
}
