// Stand-in for the Baidu SDK class Polygon.
package com.baidu.mapapi.map;

/** Nothing reads a polygon back: it only stays on the map until removed. */
public final class Polygon extends Overlay {
}
