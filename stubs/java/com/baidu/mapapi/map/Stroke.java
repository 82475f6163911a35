/*
 * Stand-in for the Baidu map SDK (Stroke): a plain stand-in, not the vendor's code.
 * The outline of a circle: width in pixels and ARGB colour.
 */
package com.baidu.mapapi.map;

public final class Stroke {

    public Stroke(int strokeWidth, int color) {
    }
}
