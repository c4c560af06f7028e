/*
 * Holds ten per-category notification switches as ints, all starting at 1 unless the ten-argument
 * constructor sets them. clone makes a field-by-field copy and equals compares all ten fields, so
 * a copy taken before editing can be compared with the edited object to see whether any switch
 * changed. Getters and setters read and write single switches without checks.
 */
package com.prilalio.snowleopard.bean;

import java.io.Serializable;

public class MsgSwitchStatus implements Serializable, Cloneable {
	/**
	 * A fixed serial version keeps stored or transmitted instances readable while the field set
	 * stays compatible.
	 */
	private static final long serialVersionUID = 2930976389077764216L;

	// 不提醒0,提醒1
	private int startmsg = 1;
	private int offlinemsg = 1;

	private int obdmsg = 1;
	private int lowpowermsg = 1;
	private int areamsg = 1;
	private int shockmsg = 1;
	private int othermsg = 1;
	private int fourservicemsg = 1;
	private int notifiermsg = 1;
	private int sysmsg = 1;
	
	
	@Override
	public Object clone()
	{
		// Object.clone copies the ten int fields directly, which is a full copy because there are
		// no reference fields. stu stays null only if the catch path runs, which the Cloneable
		// declaration prevents.
		MsgSwitchStatus stu = null;
	        try
		{
			stu = (MsgSwitchStatus)super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
	        return stu;
	}
	
	/**
	 * Two objects are equal only when all ten switches match; for example, objects that differ
	 * only in sysmsg, 1 against 0, return false at the last check.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The classes must match exactly, so an instance of a subclass never equals a plain
		// MsgSwitchStatus even when every switch is the same.
		if (getClass() != obj.getClass())
			return false;
		MsgSwitchStatus other = (MsgSwitchStatus) obj;
		if (areamsg != other.areamsg)
			return false;
		if (fourservicemsg != other.fourservicemsg)
			return false;
		if (lowpowermsg != other.lowpowermsg)
			return false;
		if (notifiermsg != other.notifiermsg)
			return false;
		if (obdmsg != other.obdmsg)
			return false;
		if (offlinemsg != other.offlinemsg)
			return false;
		if (othermsg != other.othermsg)
			return false;
		if (shockmsg != other.shockmsg)
			return false;
		if (startmsg != other.startmsg)
			return false;
		if (sysmsg != other.sysmsg)
			return false;
		return true;
	}
	

	public MsgSwitchStatus() {
		super();
	}

	/**
	 * Values are stored as given, and nothing restricts them to 0 or 1.
	 */
	public MsgSwitchStatus(int startmsg, int offlinemsg, int obdmsg,
			int lowpowermsg, int areamsg, int shockmsg, int othermsg,
			int fourservicemsg, int notifiermsg, int sysmsg) {
		super();
		this.startmsg = startmsg;
		this.offlinemsg = offlinemsg;
		this.obdmsg = obdmsg;
		this.lowpowermsg = lowpowermsg;
		this.areamsg = areamsg;
		this.shockmsg = shockmsg;
		this.othermsg = othermsg;
		this.fourservicemsg = fourservicemsg;
		this.notifiermsg = notifiermsg;
		this.sysmsg = sysmsg;
	}

	public int getStartmsg() {
		return startmsg;
	}

	public void setStartmsg(int startmsg) {
		this.startmsg = startmsg;
	}

	public int getOfflinemsg() {
		return offlinemsg;
	}

	public void setOfflinemsg(int offlinemsg) {
		this.offlinemsg = offlinemsg;
	}

	public int getObdmsg() {
		return obdmsg;
	}

	public void setObdmsg(int obdmsg) {
		this.obdmsg = obdmsg;
	}

	public int getLowpowermsg() {
		return lowpowermsg;
	}

	public void setLowpowermsg(int lowpowermsg) {
		this.lowpowermsg = lowpowermsg;
	}

	public int getAreamsg() {
		return areamsg;
	}

	public void setAreamsg(int areamsg) {
		this.areamsg = areamsg;
	}

	public int getShockmsg() {
		return shockmsg;
	}

	public void setShockmsg(int shockmsg) {
		this.shockmsg = shockmsg;
	}

	public int getOthermsg() {
		return othermsg;
	}

	public void setOthermsg(int othermsg) {
		this.othermsg = othermsg;
	}

	public int getFourservicemsg() {
		return fourservicemsg;
	}

	public void setFourservicemsg(int fourservicemsg) {
		this.fourservicemsg = fourservicemsg;
	}

	public int getNotifiermsg() {
		return notifiermsg;
	}

	public void setNotifiermsg(int notifiermsg) {
		this.notifiermsg = notifiermsg;
	}

	public int getSysmsg() {
		return sysmsg;
	}

	public void setSysmsg(int sysmsg) {
		this.sysmsg = sysmsg;
	}

}
