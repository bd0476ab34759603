/*
 * Low-storage push payload whose fields match the JSON keys. It formats a message from the usage
 * percentage and the free space.
 */
package com.huawei.gateway.push.bean;

import android.text.format.Formatter;

import com.huawei.gateway.GatewyApplication;
import com.huawei.rumate.R;

public class LowDiskCapacityBean extends NotifyBaseBean {
	private int StorageTotal;
	private int StorageAvailable;
	private int StorageUsedRate;
	public int getStorageTotal() {
		return StorageTotal;
	}
	public void setStorageTotal(int storageTotal) {
		StorageTotal = storageTotal;
	}
	public int getStorageAvailable() {
		return StorageAvailable;
	}
	public void setStorageAvailable(int storageAvailable) {
		StorageAvailable = storageAvailable;
	}
	public int getStorageUsedRate() {
		return StorageUsedRate;
	}
	public void setStorageUsedRate(int storageUsedRate) {
		StorageUsedRate = storageUsedRate;
	}
	@Override
	public String getNotifyMsg() {
		// StorageAvailable is in megabytes. The cast to long comes before multiplying, so 4096 MB
		// becomes 4294967296 bytes without int overflow.
		String msg = GatewyApplication.getInstance().getString(R.string.low_disk_capacity_notify, 
						StorageUsedRate, Formatter.formatFileSize(GatewyApplication.getInstance(), (long) StorageAvailable*1024*1024));
		return msg;
	}

}
