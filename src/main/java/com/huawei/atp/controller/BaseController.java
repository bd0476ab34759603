package com.huawei.atp.controller;

import android.os.Handler;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.huawei.atp.bean.Bean;
import com.huawei.atp.bean.ErrorCodeBean;
import com.huawei.atp.service.IResponseCallback;
import com.huawei.gateway.GatewyApplication;
import com.huawei.gateway.util.Cache;
import com.huawei.gateway.util.LogUtil;

import java.util.UUID;

/**
 * common methods to HTTP GET and POST
 * 
 */
public abstract class BaseController {

	private static final String TAG = "BaseController";

	/**
	 * http status code
	 */
	public static final int AUTH_ERROR = 401;

	/**
	 * Api string
	 */
	protected String api;

	/**
	 * Convert HTTP response to bean defined
	 */
	protected Class<? extends Bean> classOfBean;

	/**
	 * Convert error response to bean defined
	 */
	protected Class<? extends ErrorCodeBean> classOfError;
	protected Handler handler;

	public int getmControllerId() {
		return mControllerId;
	}

	protected int mControllerId;

	public String getApi() {
		return api;
	}

	BaseController() {
		this(null, null, null);
	}

	BaseController(Class<? extends Bean> classOfBean, String api) {
		this(classOfBean, ErrorCodeBean.class, api);
	}

	protected BaseController(Class<? extends Bean> classOfBean,
			Class<? extends ErrorCodeBean> classOfError, String api) {
		this.classOfBean = classOfBean;
		this.classOfError = classOfError;
		this.api = api;
		// A random id per controller instance, passed back in every callback so callers can tell
		// which controller answered.
		mControllerId = UUID.randomUUID().toString().hashCode();
		handler = GatewyApplication.getInstance().getHandler();

	}

	/**
	 * Call to do something after received a response successfully
	 * 
	 * @param response
	 *            raw response body
	 */
	abstract protected Object parseGetResponse(String response);

	/**
	 * Do the final finishing, such as release allocated resource
	 */
	public void finish() {

	}

	protected Object parsePostResponse(String response) {

		// By default a POST response is parsed into the error bean type, not the result bean.
		return new Gson().fromJson(response, classOfError);
	}

	/**
	 * Do a HTTP GET without parameters
	 * 
	 * @param callback
	 *            where to callback result.
	 */
	protected final void get(IControllerCallback callback) {
		get(null, callback);
	}

	/**
	 * Call to do bind device
	 * 
	 * @param deviceId
	 *            device to bind
	 * @param baseUrl
	 *            base url of the device
	 */
	public final void bind(String deviceId, String baseUrl) {
		LogUtil.d(TAG, "baseUrl = " + baseUrl);
		// The auth header is pushed to the service before binding, so the bound device gets
		// requests with the current credentials.
		setAuth();
		LogUtil.d(TAG,
				"bind = "
						+ (GatewyApplication.getInstance().getService() != null));
		if (GatewyApplication.getInstance().getService() != null) {
			try {
				GatewyApplication.getInstance().getService()
						.bindDevice(deviceId, baseUrl);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Do a HTTP GET with parameters
	 * 
	 * @param params
	 *            append to url
	 * @param callback
	 *            where to callback result.
	 */
	protected final void get(String params, IControllerCallback callback) {
		get(getApi(), params, callback);
	}

	/**
	 * Do a HTTP GET with parameters
	 * 
	 * @param _api
	 *            api string
	 * @param params
	 *            append to url
	 * @param callback
	 *            where to callback result.
	 */
	protected final void get(String _api, final String params,
			final IControllerCallback callback) {
		if (GatewyApplication.getInstance().getService() != null) {
			try {
				GatewyApplication.getInstance().getService()
						.get(_api, params, new IResponseCallback() {

							@Override
							public void onSuccess(final int statusCode,
									final String response) {
								LogUtil.d(TAG, "<<===onSuccess===>> statusCode = "
										+ statusCode);
								// 需要切换到UI线程去做之后的工作
								if (handler != null) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											if (callback != null) {
												callback.onRequestSuccess(
														mControllerId,
														statusCode,
														parseGetResponse(response));
											}
										}
									});

								} else if (callback != null) {
									callback.onRequestSuccess(mControllerId,
											statusCode,
											parseGetResponse(response));
								}
							}

							@Override
							public void onFailure(final int statusCode,
									final String response) {
								LogUtil.d(TAG, "<<===onFailure===>> statusCode = "
										+ statusCode
										+ ", response = "
										+ response);
								if (handler != null) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											if (callback != null) {
												callback.onRequestFailure(
														mControllerId,
														statusCode, response);
												// Eachview's Authentication
												// error
												if (AUTH_ERROR == statusCode) {
													GatewyApplication
															.getInstance()
															.getHandler()
															.sendEmptyMessage(
																	100000010);
												}
											}
										}
									});

								} else if (callback != null) {
									callback.onRequestFailure(mControllerId,
											statusCode, response);
									// Eachview's Authentication error
									if (AUTH_ERROR == statusCode) {
										GatewyApplication
												.getInstance()
												.getHandler()
												.sendEmptyMessage(
														100000010);
									}
								}
							}
						});
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			LogUtil.d(TAG, "<<===onFailure===>> service not connected");
			// 1001: service not connected
			if (handler != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (callback != null) {
							callback.onRequestFailure(mControllerId,
									1001, null);
						}
					}
				});
			} else if (callback != null) {
				callback.onRequestFailure(mControllerId,
						1001, null);
			}
		}

	}

	/**
	 * Do a HTTP POST with parameters
	 * 
	 * @param _api
	 *            api string
	 * @param action
	 *            action name
	 * @param params
	 *            request body
	 * @param callback
	 *            where to callback result.
	 */
	protected final void post(String _api, String action, final String params,
			final IControllerCallback callback) {
		if (GatewyApplication.getInstance().getService() != null) {
			try {
				GatewyApplication.getInstance().getService()
						.post(_api, action, params, new IResponseCallback() {

							@Override
							public void onSuccess(final int statusCode,
									final String response) {
								LogUtil.d(TAG, "<<===onSuccess===>> statusCode = "
										+ statusCode);
								// 需要切换到UI线程去做之后的工作
								if (handler != null) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											if (callback != null) {
												callback.onRequestSuccess(
														mControllerId,
														statusCode,
														parsePostResponse(response));
											}
										}
									});
								}
							}

							@Override
							public void onFailure(final int statusCode,
									final String response) {
								LogUtil.d(TAG, "<<===onFailure===>> statusCode = "
										+ statusCode
										+ ", response = "
										+ response);
								if (handler != null) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											if (callback != null) {
												callback.onRequestFailure(
														mControllerId,
														statusCode, response);
												// Eachview's Authentication
												// error
												if (AUTH_ERROR == statusCode) {
													GatewyApplication
															.getInstance()
															.getHandler()
															.sendEmptyMessage(
																	100000010);
												}
											}
										}
									});

								} else if (callback != null) {
									callback.onRequestFailure(mControllerId,
											statusCode, response);
									// Eachview's Authentication error
									if (AUTH_ERROR == statusCode) {
										GatewyApplication
												.getInstance()
												.getHandler()
												.sendEmptyMessage(
														100000010);
									}
								}
							}
						});
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			// 1001: service not connected
			if (handler != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (callback != null) {
							callback.onRequestFailure(mControllerId,
									1001, null);
						}
					}
				});
			} else if (callback != null) {
				callback.onRequestFailure(mControllerId,
						1001, null);
			}
		}

	}

	/**
	 * Do a HTTP POST to the default api
	 * 
	 * @param action
	 *            action name
	 * @param params
	 *            request body
	 * @param callback
	 *            where to callback result.
	 */
	protected final void post(String action, String params,
			final IControllerCallback callback) {
		post(getApi(), action, params, callback);
	}

	/**
	 * Do a HTTP POST to the default api with a bean serialized as JSON
	 * 
	 * @param action
	 *            action name
	 * @param data
	 *            bean sent as request body
	 * @param callback
	 *            where to callback result.
	 */
	protected final void post(String action, Bean data,
			final IControllerCallback callback) {
		String params = null;
		// A null bean is sent as a null body.
		if (data != null) {
			params = new Gson().toJson(data);
		}
		post(action, params, callback);
	}

	protected void setAuth() {
		LogUtil.d(TAG,
				"setAuth = "
						+ (GatewyApplication.getInstance().getService() != null));
		if (GatewyApplication.getInstance().getService() != null) {
			try {
				GatewyApplication.getInstance().getService()
						.setAuth(Cache.getCache().getAuthHead());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	public void setHeartBeatEnabled(boolean isEnable) {

		if (GatewyApplication.getInstance().getService() != null) {
			try {
				GatewyApplication.getInstance().getService()
						.setHeartBeatEnabled(isEnable);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
