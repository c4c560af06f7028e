// Stand-in for the Baidu SDK class PoiDetailResult.
package com.baidu.mapapi.search.poi;

/** Never produced: no detail search is made. */
public class PoiDetailResult {
}
