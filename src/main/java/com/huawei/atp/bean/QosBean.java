/*
 * Holds QoS switches, bandwidth figures and the selected mode, along with the previous mode.
 */
package com.huawei.atp.bean;

public class QosBean extends Bean {

	//qos开关状态
	public boolean Enable;
	public boolean WmmEnable;
	public int UpBandWidth;
	public int DownBandWidth;
	//正在测速标志
	public boolean SpeedTestFlag;
	
	//选择模式
	//切换模式时，beforemode保存上一次的currentmode
	public String beforemode;
	public String currentmode;
	//用户输入速率
	public int inputUpBandWidth;

	/**
	 * beforemode must be copied before currentmode is overwritten, or the previous mode is lost.
	 * Switching modes also clears SpeedTestFlag.
	 */
	public void setQosMode(String mode){
	    beforemode = currentmode;
	    currentmode = mode;
	    SpeedTestFlag = false;
	}
}
