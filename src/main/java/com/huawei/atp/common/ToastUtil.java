/*
 * Shows toast messages through one static Toast shared by all four methods, so a new message
 * replaces the text of the current one rather than queuing another.
 */
package com.huawei.atp.common;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	private static Toast mToast;

	public static void showLongToast(Context context, String str) {
		// Only the first call builds the Toast, so its context and length stick; a short call
		// after a long one still shows long.
		if (mToast == null) {
			mToast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		} else {
			mToast.setText(str);

		}
		mToast.show();
	}

	public static void showLongToast(Context context, int resId) {
		if (mToast == null) {
			mToast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
		} else {
			mToast.setText(resId);
		}
		mToast.show();
	}

	public static void showShortToast(Context context, String str) {
		if (mToast == null) {
			mToast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(str);
		}
		mToast.show();
	}

	public static void showShortToast(Context context, int resId) {
		if (mToast == null) {
			mToast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(resId);
		}
		mToast.show();
	}
}
