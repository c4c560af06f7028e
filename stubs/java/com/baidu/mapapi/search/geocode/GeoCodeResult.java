// Stand-in for the Baidu SDK class GeoCodeResult.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
