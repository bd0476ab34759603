/*
 * Splash-time background work: refreshes the stored device snapshot, then asks DataSourceService
 * for a signing result from the network and returns it as JSON, or null if any step throws.
 */
package com.huawei.gateway.app.task;

import android.content.Context;
import android.os.AsyncTask;

import com.huawei.gateway.app.market.DataSourceService;
import com.huawei.gateway.app.market.TelphoneInformationManager;

import org.json.JSONObject;

public class SplashInitTask extends AsyncTask<Boolean, Exception, JSONObject> {
	private Context mContext;

	public static Boolean IS_SIGN = false;
	public static Boolean is_DEVICEID=false;

	public SplashInitTask(Context context) {
		mContext = context;
	}

	@Override
	protected JSONObject doInBackground(Boolean... isFirstStart) {
		JSONObject signRes = null;
		try {
			TelphoneInformationManager.refreshPreferences(mContext);
			DataSourceService dataSource = DataSourceService.getInstance(mContext);

			// Only the first argument is read; executing with no arguments throws inside the try
			// block, so the task yields null.
			signRes = dataSource.getSignFromNet(isFirstStart[0]);
		} catch (Exception e) {
			signRes = null;
			e.printStackTrace();
		}

		return signRes;
	}

	@Override
	protected void onProgressUpdate(Exception... e) {
		super.onProgressUpdate(e);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
	}
}
