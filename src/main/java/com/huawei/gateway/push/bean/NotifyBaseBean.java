/*
 * Base of all push notification payloads. The MsgType value chooses the subclass, and each
 * subclass builds its own text.
 */
package com.huawei.gateway.push.bean;

public abstract class NotifyBaseBean {
	public static final String MSGTYPE_KEY = "MsgType";
	/**
	 * No bean class is mapped to this code in PushNotifyFactory.
	 */
	public final static int DEFAULT_NOTIFY = 0x00;
	public final static int NEW_VERSION_NOTIFY = 0x01;
	public final static int NEW_DEVICE_NOTIFY = 0x02;
	public final static int LOW_DISK_CAPACITY_NOTIFY = 0x03;

	private int MsgType;

	public int getMsgType() {
		return MsgType;
	}

	public void setMsgType(int msgType) {
		MsgType = msgType;
	}
	
	public abstract String getNotifyMsg();
}
