// Stand-in for the Baidu SDK class Stroke.
package com.baidu.mapapi.map;

/** Only matters to drawing, which the stand-in does not do. */
public final class Stroke {

	public Stroke(int width, int color) {
	}
}
