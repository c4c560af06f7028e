package com.prilalio.snowleopard.bean;

import java.io.Serializable;

/**
 * 各类未读消息数
 */
public class UnreadMsgCount implements Serializable {
	private static final long serialVersionUID = 8812406093342768790L;
	private int unreadMsgTotalCount;
	private int startMsgCount;
	private int offlineMsgCount;
	private int obdMsgCount;
	private int lowPowerMsg;
	private int areaMsgCount;
	private int shockMsgCount;
	private int otherMsgCount;
	private int fourServiceMsgCount;
	private int notifierMsgCount;
	private int sysMsgCount;

	public int getUnreadMsgTotalCount() { return unreadMsgTotalCount; }
	public void setUnreadMsgTotalCount(int v) { unreadMsgTotalCount = v; }
	public int getStartMsgCount() { return startMsgCount; }
	public void setStartMsgCount(int v) { startMsgCount = v; }
	public int getOfflineMsgCount() { return offlineMsgCount; }
	public void setOfflineMsgCount(int v) { offlineMsgCount = v; }
	public int getObdMsgCount() { return obdMsgCount; }
	public void setObdMsgCount(int v) { obdMsgCount = v; }
	public int getLowPowerMsg() { return lowPowerMsg; }
	public void setLowPowerMsg(int v) { lowPowerMsg = v; }
	public int getAreaMsgCount() { return areaMsgCount; }
	public void setAreaMsgCount(int v) { areaMsgCount = v; }
	public int getShockMsgCount() { return shockMsgCount; }
	public void setShockMsgCount(int v) { shockMsgCount = v; }
	public int getOtherMsgCount() { return otherMsgCount; }
	public void setOtherMsgCount(int v) { otherMsgCount = v; }
	public int getFourServiceMsgCount() { return fourServiceMsgCount; }
	public void setFourServiceMsgCount(int v) { fourServiceMsgCount = v; }
	public int getNotifierMsgCount() { return notifierMsgCount; }
	public void setNotifierMsgCount(int v) { notifierMsgCount = v; }
	public int getSysMsgCount() { return sysMsgCount; }
	public void setSysMsgCount(int v) { sysMsgCount = v; }
}
