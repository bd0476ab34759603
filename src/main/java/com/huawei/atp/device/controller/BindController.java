/*
 * Talks to the router's bind endpoint through SingleObjController with BindState as the data type;
 * lanBind posts a BindState filled with the account id, name and secret.
 */
package com.huawei.atp.device.controller;

import com.huawei.atp.bean.Bean;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.SingleObjController;

/**
 * Reads the router's binding to a cloud account and binds it on the LAN with the secret the cloud
 * gave.
 */
public class BindController extends SingleObjController {

	public BindController() {
		// Gives the base controller the reply type and the endpoint path.
		super(BindState.class, "/api/device/bind");
	}

	/**
	 * Posts the bind state with action "create".
	 */
	public boolean lanBind(BindState bindState, IControllerCallback callback) {
		post("create", bindState, callback);
		// Always true; whether the bind worked reaches only the callback.
		return true;
	}

	/**
	 * The account the router is bound to; an empty UserName means not bound.
	 */
	public static class BindState extends Bean {
		private static final long serialVersionUID = 1L;

		public String UserId;

		public String UserName;

		/**
		 * Filled through setSecret before lanBind; DeviceToken, by contrast, has only a getter.
		 */
		public String Secret;

		public String DeviceToken;

		public String getUserName() {
			return UserName;
		}

		public String getDeviceToken() {
			return DeviceToken;
		}

		public void setUserId(String userId) {
			UserId = userId;
		}

		public void setUserName(String userName) {
			UserName = userName;
		}

		public void setSecret(String secret) {
			Secret = secret;
		}
	}
}
