/*
 * Stand-in for the Baidu map SDK (location part, BDLocationListener): a plain stand-in, not the vendor's code.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
