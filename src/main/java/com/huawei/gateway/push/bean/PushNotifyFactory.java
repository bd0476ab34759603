/*
 * Maps MsgType codes to notification bean classes. It can also create an empty instance of the
 * class by reflection.
 */
package com.huawei.gateway.push.bean;

public class PushNotifyFactory {
	
	public static NotifyBaseBean instantPushNotify(int msgType) {
		Class<? extends NotifyBaseBean> c = getNotifyClass(msgType);
		NotifyBaseBean notifyBean = null;
		try {
			// This needs a public no-argument constructor. Any failure, including an unmapped
			// code, is caught and gives null.
			notifyBean = (NotifyBaseBean)Class.forName(c.getName()).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notifyBean;
	}
	
	
	
	public static Class<? extends NotifyBaseBean> getNotifyClass(int msgType) {
		Class<? extends NotifyBaseBean> c = null; 
		if (NotifyBaseBean.NEW_VERSION_NOTIFY == msgType) {
			c = NewVersionNotifyBean.class;
		} else if (NotifyBaseBean.NEW_DEVICE_NOTIFY == msgType) {
			c = NewDeviceNotifyBean.class;
		} else if (NotifyBaseBean.LOW_DISK_CAPACITY_NOTIFY == msgType) {
			c = LowDiskCapacityBean.class;
		}
		
		// Codes 1, 2 and 3 map to the version, device and disk beans; any other code returns null.
		return c;
	}
}
