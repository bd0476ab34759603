package com.huawei.atp.bean;

/**
 * USB device Bean,it associate with Json Object
 * 
 */
public class USBStorageBean extends Bean {
	/**
	 * the usb name ,file system type is NTFS or FAT32
	 */
	public String Name;

	/**
	 * The type of device
	 */
	public String DeviceType;

	/**
	 * Capacity
	 */
	public int Capacity;

	/**
	 * UsedSpace
	 */
	public int UsedSpace;

}
