/*
 * Requests the USB device list from its endpoint as HardDiskBean entries through the inherited
 * list call, reporting to the given callback.
 */
package com.huawei.atp.controller;

import com.huawei.atp.bean.HardDiskBean;

/**
 * 获取外接硬盘状态
 *
 */
public class HardDiskController extends MultiObjController<HardDiskBean> {
	public HardDiskController() {
		super(HardDiskBean.class, "/api/system/usbdevice");
	}
	
	/**
	 * 获取外接存储设备信息
	 */
	public void getHarDiskInfo(IControllerCallback callback){
		getInfos(callback);
	}

}
