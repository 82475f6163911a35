/*
 * Stand-in for the Baidu map SDK (MapPoi): a plain stand-in, not the vendor's code.
 * A labelled place on the base map; the stand-in map has none, so no click reports one.
 */
package com.baidu.mapapi.map;

public final class MapPoi {
}
