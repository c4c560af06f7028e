// Stand-in for the Baidu SDK class MapPoi.
package com.baidu.mapapi.map;

/** Never delivered: the stand-in map has no POIs to tap. */
public final class MapPoi {
}
