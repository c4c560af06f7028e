// Stand-in for the Baidu SDK class TransitRouteResult.
package com.baidu.mapapi.search.route;

/** Never produced: only driving routes are searched. */
public class TransitRouteResult {
}
