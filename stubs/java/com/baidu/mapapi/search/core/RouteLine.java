// Stand-in for the Baidu SDK class RouteLine.
package com.baidu.mapapi.search.core;

public class RouteLine {
}
