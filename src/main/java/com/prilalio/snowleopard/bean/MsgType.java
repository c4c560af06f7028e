/*
 * Describes one message category for display: its name, icon, unread count, notification switch
 * and numeric id, each stored and returned as set.
 */
package com.prilalio.snowleopard.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class MsgType implements Serializable {
	private static final long serialVersionUID = 7292342839839394758L;
	private String msgTypeName;
	private Drawable msgTypeIcon;
	// 未读信息数量
	private int unReadMsgCount;
	// 消息通知开关
	private boolean isSwitchOn;
	// 消息类型标识
	private int msgTypeId;

	public String getMsgTypeName() {
		return msgTypeName;
	}

	public void setMsgTypeName(String msgTypeName) {
		this.msgTypeName = msgTypeName;
	}

	public Drawable getMsgTypeIcon() {
		return msgTypeIcon;
	}

	public void setMsgTypeIcon(Drawable msgTypeIcon) {
		this.msgTypeIcon = msgTypeIcon;
	}

	/**
	 * The count starts at 0 until one is set.
	 */
	public int getUnReadMsgCount() {
		return unReadMsgCount;
	}

	public void setUnReadMsgCount(int unReadMsgCount) {
		this.unReadMsgCount = unReadMsgCount;
	}

	public boolean isSwitchOn() {
		return isSwitchOn;
	}

	/**
	 * Writes the isSwitchOn field that isSwitchOn() returns; the flag starts false.
	 */
	public void setSwitchOn(boolean isSwitchOn) {
		this.isSwitchOn = isSwitchOn;
	}

	public int getMsgTypeId() {
		return msgTypeId;
	}

	public void setMsgTypeId(int msgTypeId) {
		this.msgTypeId = msgTypeId;
	}


}
