package com.prilalio.snowleopard.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息列表项. msgType: 1 告警, 2 提醒, 3 服务
 */
public class Message implements Serializable {
	private static final long serialVersionUID = 5068436130521744214L;
	private int msgType;
	private String msgTitle;
	private String msgContent;
	private Date msgTime;
	private boolean unread;
	private boolean reqAddCar;       // 添加车辆的申请
	private boolean alreadyHandled;
	private boolean agree;

	public int getMsgType() { return msgType; }
	public void setMsgType(int msgType) { this.msgType = msgType; }
	public String getMsgTitle() { return msgTitle; }
	public void setMsgTitle(String msgTitle) { this.msgTitle = msgTitle; }
	public String getMsgContent() { return msgContent; }
	public void setMsgContent(String msgContent) { this.msgContent = msgContent; }
	public Date getMsgTime() { return msgTime; }
	public void setMsgTime(Date msgTime) { this.msgTime = msgTime; }
	public boolean isUnread() { return unread; }
	public void setUnread(boolean unread) { this.unread = unread; }
	public boolean isReqAddCar() { return reqAddCar; }
	public void setReqAddCar(boolean reqAddCar) { this.reqAddCar = reqAddCar; }
	public boolean isAlreadyHandled() { return alreadyHandled; }
	public void setAlreadyHandled(boolean alreadyHandled) { this.alreadyHandled = alreadyHandled; }
	public boolean isAgree() { return agree; }
	public void setAgree(boolean agree) { this.agree = agree; }
}
