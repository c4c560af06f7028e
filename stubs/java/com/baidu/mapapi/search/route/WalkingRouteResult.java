// Stand-in for the Baidu SDK class WalkingRouteResult.
package com.baidu.mapapi.search.route;

/** Never produced: only driving routes are searched. */
public class WalkingRouteResult {
}
