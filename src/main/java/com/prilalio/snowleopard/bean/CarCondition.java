/*
 * Serializable snapshot of one vehicle's condition keyed by objectid. It holds integer readings
 * for state, door, window, trunk, light, battery, acc, lock and idle flag, four separate door
 * fields, and mileage as a string. Each field has a plain getter and setter, and nothing checks or
 * relates one value to another.
 */
package com.prilalio.snowleopard.bean;

import java.io.Serializable;

public class CarCondition implements Serializable {

	/**
	 * Fixed version number; changing it makes previously serialized snapshots unreadable.
	 */
	private static final long serialVersionUID = 7418179955652277809L;
	/**
	 * Int fields default to 0 when never set, so a reading of 0 cannot be told apart from a value
	 * that was never filled in.
	 */
	private int objectid;
	private int state;
	/**
	 * This aggregate door value and the four per-door fields below are stored independently;
	 * setting one never updates the others, so callers must set whichever ones they read.
	 */
	private int door;
	private int window;
	private int trunk;
	private int light;
	private int battery;
	/**
	 * The only non-int reading, it stays null until set and is passed through as text without
	 * parsing.
	 */
	private String mileage;
	private int acc;
	/**
	 * Four per-door values, one field each, each with its own setter; none is derived from the
	 * aggregate door field.
	 */
	private int door_lf;
	private int door_rf;
	private int door_lr;
	private int door_rr;
	private int vehlock;
	/**
	 * An int rather than a boolean, so any integer is accepted and stored unchanged.
	 */
	private int idleflag;

	public int getObjectid() {
		return objectid;
	}

	public void setObjectid(int objectid) {
		this.objectid = objectid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getDoor() {
		return door;
	}

	public void setDoor(int door) {
		this.door = door;
	}

	public int getWindow() {
		return window;
	}

	public void setWindow(int window) {
		this.window = window;
	}

	public int getTrunk() {
		return trunk;
	}

	public void setTrunk(int trunk) {
		this.trunk = trunk;
	}

	public int getLight() {
		return light;
	}

	public void setLight(int light) {
		this.light = light;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public int getAcc() {
		return acc;
	}

	public void setAcc(int acc) {
		this.acc = acc;
	}

	public int getDoor_lf() {
		return door_lf;
	}

	public void setDoor_lf(int door_lf) {
		this.door_lf = door_lf;
	}

	public int getDoor_rf() {
		return door_rf;
	}

	public void setDoor_rf(int door_rf) {
		this.door_rf = door_rf;
	}

	public int getDoor_lr() {
		return door_lr;
	}

	public void setDoor_lr(int door_lr) {
		this.door_lr = door_lr;
	}

	public int getDoor_rr() {
		return door_rr;
	}

	public void setDoor_rr(int door_rr) {
		this.door_rr = door_rr;
	}

	public int getVehlock() {
		return vehlock;
	}

	public void setVehlock(int vehlock) {
		this.vehlock = vehlock;
	}

	public int getIdleflag() {
		return idleflag;
	}

	public void setIdleflag(int idleflag) {
		this.idleflag = idleflag;
	}
}
