/*
 * Turns seconds into duration text with a four-entry resource array supplying day, hour, minute
 * and second suffixes in order; both methods return an empty string if the array is missing or not
 * four long.
 */
package com.huawei.atp.common;

import com.huawei.gateway.GatewyApplication;
import com.huawei.rumate.R;

public class TimeUtil {

	/**
	 * 将时间显示为XX天XX时XX分XX秒，超过一天时只显示天数
	 */
	public static String getTime(int second) {

		String[] TIME_ARRAY = GatewyApplication.getInstance().getResources()
				.getStringArray(R.array.time_array);
		String str = "";
		String day = "0";
		String hh = "0";
		String mm = "0";
		String ss = "0";
		if (TIME_ARRAY != null && TIME_ARRAY.length == 4) {

			// A day or more shows whole days only, e.g. 90000 seconds gives "1" and the day
			// suffix.
			if (second / 86400 > 0) {
				day = "" + second / 86400;
				str = day + TIME_ARRAY[0];
			} else {
				// Below a day, e.g. 3725 seconds splits into 1 hour, 2 minutes, 5 seconds; zero or
				// negative input leaves each part at "0".
				if (second > 0) {
					if (second / 86400 > 0) {
						day = "" + second / 86400;
						second = second % 86400;
					}
					// XX小时
					hh = "" + second / 3600;
					second = second % 3600;

					// XX分钟
					mm = "" + second / 60;
					second = second % 60;

					// XX秒
					ss = "" + second;
				}

				str = day + TIME_ARRAY[0] + hh + TIME_ARRAY[1] + mm
						+ TIME_ARRAY[2] + ss + TIME_ARRAY[3];
			}
		}

		return str;
	}

	/**
	 * Shows days and hours from one day up, else hours and minutes, dropping seconds; e.g. 90061
	 * gives 1 day 1 hour.
	 */
	public static String getTimeDayHourMinute(int second) {

		String[] TIME_ARRAY = GatewyApplication.getInstance().getResources()
				.getStringArray(R.array.time_array);
		String str = "";
		String day = "0";
		String hh = "0";
		String mm = "0";
		int days = 0;

		if (TIME_ARRAY != null && TIME_ARRAY.length == 4) {

			if (second > 0) {
				if (second / 86400 > 0) {
					day = "" + second / 86400;
					days = second / 86400;
					second = second % 86400;
				}
				// XX小时
				hh = "" + second / 3600;
				second = second % 3600;

				// XX分钟
				mm = "" + second / 60;
				second = second % 60;

				// XX秒
				String ss = "" + second;
			}

			if (days > 0) {
				str = day + TIME_ARRAY[0] + hh + TIME_ARRAY[1];
			} else {
				str = hh + TIME_ARRAY[1] + mm + TIME_ARRAY[2];
			}
		}

		return str;
	}

}
