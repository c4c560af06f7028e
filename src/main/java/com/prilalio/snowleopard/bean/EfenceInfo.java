package com.prilalio.snowleopard.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 围栏. type: 2 圆(以第一点为圆心), 3/4 多边形, 5 线; radius 米
 */
public class EfenceInfo implements Serializable {
	private static final long serialVersionUID = -4455263916381220374L;
	private int type;
	private ArrayList<Point> points;
	private double radius;

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public ArrayList<Point> getPoints() { return points; }
	public void setPoints(ArrayList<Point> points) { this.points = points; }
	public double getRadius() { return radius; }
	public void setRadius(double radius) { this.radius = radius; }
}
