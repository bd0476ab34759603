/*
 * Holds WAN status fields and interprets them: Status decides whether the WAN is connected, while
 * StatusCode is matched exactly against three fixed codes to tell line-down, DHCP and dial
 * failures apart. getOnlineTime is a static helper that turns an uptime in seconds into localized
 * text.
 */
package com.huawei.atp.bean;

import android.content.Context;

import com.huawei.rumate.R;

/**
 * Wan status info
 * 
 */
public class WanStatusBean extends Bean {

	private static final String NOT_CONNECT_LINE = "ErrLayer2Down";
	private static final String DHCP_FAIL = "ErrConnectFail";
	private static final String DIAL_FAIL = "ErrAuthFail: ppp";

	public static enum noInternetTpye {
		noLine, // 未插网线
		dialFail, // 拨号失败
		dhcpFail, // DHCP获取地址失败
		unknow // 其他原因,提示联系软件技术服务
	}

	public String Status;
	public String ExternalIPAddress;
	public String DNSServers;
	public int Uptime;
	public String LinkStatus;

	public String StatusCode;

	/**
	 * The comparison is case-sensitive, and a null Status counts as not connected.
	 */
	public boolean isWanConnected() {

		if (Status != null && Status.equals("Connected")) {
			return true;
		}

		return false;
	}

	/**
	 * Only the exact line-down code returns false, so a null or unrecognised StatusCode counts as
	 * a connected line.
	 */
	public boolean isLineConnect() {

		if (NOT_CONNECT_LINE.equals(StatusCode)) {
			return false;
		}
		return true;
	}

	/**
	 * Each constant is compared with equals, so a null StatusCode falls through to unknow, and the
	 * dial code matches only with its full suffix.
	 */
	public noInternetTpye getErroType() {

		if (NOT_CONNECT_LINE.equals(StatusCode)) {
			return  noInternetTpye.noLine;
		} else if (DHCP_FAIL.equals(StatusCode)) {
			return noInternetTpye.dhcpFail;
		} else if (DIAL_FAIL.equals(StatusCode)) {
			return noInternetTpye.dialFail;
		} else {
			return noInternetTpye.unknow;
		}
	}

	/**
	 * Units whose value is zero are skipped, so 90061 seconds gives 1 day, 1 hour, 1 minute and 1
	 * second, while zero or negative input returns an empty string.
	 */
	public static String getOnlineTime(int time, Context context) {
		String runTime = "";
		// 秒/86400=共计天数(只保留整数)
		int day = time / 86400;
		// 秒/3600=共计小时(只保留整数)
		int hour = (time - day * 24 * 60 * 60) / 3600;
		// 秒/60=共计分钟
		int minute = (time - day * 24 * 60 * 60 - hour * 60 * 60) / 60;
		// 剩余秒数
		int second = time - day * 24 * 60 * 60 - hour * 60 * 60 - minute * 60;

		if (day > 0) {
			runTime = String
					.valueOf(day)
					+ context.getResources().getString(R.string.day);
		}
		if (hour > 0) {
			runTime = runTime.concat(String.valueOf(hour)
					+ context.getResources().getString(R.string.hour));
		}
		if (minute > 0) {
			runTime = runTime.concat(String.valueOf(minute)
					+ context.getResources().getString(R.string.minute));
		}
		if (second > 0) {
			runTime = runTime.concat(String.valueOf(second)
					+ context.getResources().getString(R.string.second));
		}
		return runTime;
	}
}
