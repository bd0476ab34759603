/*
 * Fetches the user's info in the background and, once it arrives, starts the next activity with
 * the profile, this device's details and the account list, then closes the current activity.
 * sendGetUserInfoRequest builds a GetUserInfoRequest, sends it through RequestManager with a
 * handler that wraps GetUserInfocallBack, and shows a progress dialog. The callback dismisses that
 * dialog on success, or on a failure whose extras carry isRequestSuccess, and
 * buildSuccessTargetIntent turns the response bundle into intent extras.
 */
package com.huawei.hwid.ui.common.task;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.DeviceInfo;
import com.huawei.hwid.core.datatype.UserAccountInfo;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.model.http.RequestManager;
import com.huawei.hwid.core.model.http.request.GetUserInfoRequest;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.TerminalInfo;
import com.huawei.hwid.core.utils.log.LogX;
import com.huawei.hwid.ui.common.BaseActivity;
import com.huawei.hwid.ui.common.UIUtil;

import java.util.List;

public class RequestUserInfoTask {

	private BaseActivity mBaseActivity;

	private static final String TAG = "RequestUserInfoTask";

	public RequestUserInfoTask(BaseActivity baseActivity) {
		mBaseActivity = baseActivity;
	}
	
	/**
	 * Send get user info request.
	 */
	public void sendGetUserInfoRequest(String userID, String queryRangeFlag) {

		Bundle getUserInfoBundle = new Bundle();

		HttpRequest request = new GetUserInfoRequest(mBaseActivity, userID,
				queryRangeFlag, getUserInfoBundle);

		// The handler comes from the activity, so results are delivered back to it under its
		// account name.
		RequestManager.sendRequestAsyn(mBaseActivity, request,
				mBaseActivity.getAccountName(), mBaseActivity.getHandler(new GetUserInfocallBack(mBaseActivity, request)));

		// Shown after sending; the callback dismisses it in onSuccess or in the flagged onFail
		// branch.
		mBaseActivity.showRequestProgressDialog(null);
	}

	/**
	 * A callback after a getuserinfo request.
	 */
	class GetUserInfocallBack extends BaseActivity.ForegroundRequestCallback {

		/**
		 * Creates the callback for the given activity.
		 */
		public GetUserInfocallBack(BaseActivity baseActivity,
				HttpRequest request) {
			// ForegroundRequestCallback is an inner class of BaseActivity, so its constructor
			// needs the enclosing activity given through this qualified super call.
			baseActivity.super(baseActivity);
		}

		@Override
		public void onSuccess(Bundle bundle) {
			super.onSuccess(bundle);

			mBaseActivity.dismissRequestProgressDialog();
			
			// Check the binding status of the account's phone numbers right after the query.
			List<UserAccountInfo> userInfos = bundle.getParcelableArrayList("accountsInfo");
			// Uses the same accountsInfo list that buildSuccessTargetIntent reads next.
			BaseUtil.checkPhoneBindStatus(mBaseActivity, userInfos, mBaseActivity.getUserId_2());
			
			// Passes null for the account and the class name, and these go into the intent as
			// given.
			Intent intent = buildSuccessTargetIntent(bundle, null, null);
			mBaseActivity.startActivity(intent);
			mBaseActivity.finish();
		}

		@Override
		public void onFail(Bundle extras) {
			// Only when isRequestSuccess is true is the error logged, the dialog dismissed, a
			// short toast shown (duration 0 is Toast.LENGTH_SHORT) and the activity finished;
			// super.onFail runs in both cases.
			boolean isRequestSuccess = extras.getBoolean("isRequestSuccess", false);
			if (isRequestSuccess) {
				ErrorStatus error = (ErrorStatus) extras.getParcelable("requestError");
				LogX.v("RequestUserInfoTask","goto PIM error !error = " + error + "++++");
				mBaseActivity.dismissRequestProgressDialog();

				UIUtil.makeToast(mBaseActivity,mBaseActivity.getString(
						ResourceLoader.loadStringResourceId(mBaseActivity,
								"CS_no_network_content")),0);
				mBaseActivity.finish();
			}
			super.onFail(extras);
		}
	}
	
	
	 public Intent buildSuccessTargetIntent(Bundle bundle, Account account, String className)
	{
		 Intent intent = new Intent();
		 
		 UserInfo userInfo = (UserInfo) bundle.getParcelable("userInfo");
	        List<DeviceInfo> deviceInfos = bundle.getParcelableArrayList("devicesInfo");
	        DeviceInfo deviceInfo = new DeviceInfo();
	        // The local united ID is compared with each returned device's ID, and the first match
	        // is used.
	        String deviceId = TerminalInfo.getUnitedId(mBaseActivity);
	        int counts = deviceInfos.size();
	        for (int j = 0; j < counts; j++)
	        {
	            DeviceInfo dvi = deviceInfos.get(j);
	            if (deviceId.equals(dvi.getDeviceID()))
	            {
	                deviceInfo = dvi;
	                break;
	            }
	        }
	        // When the chosen entry has no device ID, it is filled with this terminal's ID, device
	        // type and terminal type, so the extras below still describe the local device.
	        if (TextUtils.isEmpty(deviceInfo.getDeviceID()))
	        {
	            deviceInfo.setDeviceID(deviceId);
	            deviceInfo.setDeviceType(TerminalInfo
	                    .getDeviceType(mBaseActivity));
	            deviceInfo.setTerminalType(TerminalInfo.getTerminalType());
	        }
	        intent.putExtra("deviceAliasName", deviceInfo.getDeviceAliasName());
	        intent.putExtra("deviceID", deviceInfo.getDeviceID());
	        intent.putExtra("terminalType", deviceInfo.getTerminalType());
	        intent.putExtra("deviceType", deviceInfo.getDeviceType());
	        intent.putExtra("nickName", userInfo.getNickName());
	        intent.putExtra("gender", userInfo.getGender());
	        intent.putExtra("birthDate", userInfo.getBirthDate());
	        intent.putExtra("nationalCode", userInfo.getNationalCode());
	        // Each account is copied into a new UserAccountInfo holding only its state, type and
	        // account name; two accounts give a two-element array.
	        List<UserAccountInfo> userAccountInfoList = bundle.getParcelableArrayList("accountsInfo");
	        int size = userAccountInfoList.size();
	        UserAccountInfo[] userAccountInfos = new UserAccountInfo[size];
	        
	        for(int i = 0; i < size; i++){
	        	userAccountInfos[i] = new UserAccountInfo();
	        }
	
	        for(int i = 0; i < size; i++){
	        	userAccountInfos[i].setAccountState(userAccountInfoList.get(i).getAccountState());
	        	userAccountInfos[i].setAccountType(userAccountInfoList.get(i).getAccountType());
	        	userAccountInfos[i].setUserAccount(userAccountInfoList.get(i).getUserAccount());
	        }
	        intent.putExtra("accountList", userAccountInfos);
	        // The activity serves as the package context for the target class name.
	        intent.setClassName(mBaseActivity, className);
	        intent.putExtra("account", account);
	        
	        return intent;
	}
}
