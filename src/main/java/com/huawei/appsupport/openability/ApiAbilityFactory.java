/*
 * Hands out the request objects for each server feature, but only after a host name has been
 * stored through initHostName in AppSupportConstant, the global state every factory method reads.
 * Each create method runs checkHostName and only then builds its object with the given Context, so
 * a missing host name stops construction before any network or preferences setup happens. The
 * caller owns the returned object and passes it to destoryFactory when done, which clears the
 * references it holds.
 */
package com.huawei.appsupport.openability;

import android.content.Context;

import com.huawei.appsupport.utils.AppSupportConstant;
import com.huawei.appsupport.utils.LangUtil;

/**
 * This class is a simple factory of all of api.<br>
 * 
 */
public class ApiAbilityFactory {
    /**
     * This method is used to init the host name of remote server to which the
     * request need be send.It must be invoked at first,otherwise throw
     * ApiException.
     * 
     * @param hostName
     *            indicate the host name
     */
    public static void initHostName(String hostName) {
        // The value lives only in AppSupportConstant and the factory keeps no copy, so every later
        // check reads whatever was set last.
        AppSupportConstant.setHostName(hostName);
    }
    
    /**
     * This method is used for check whether the host name is empty.
     * 
     * @throws ApiException
     *             If the host name equals to null,then throw this exception.
     */
    private static void checkHostName() throws ApiException {
        // LangUtil.isNull decides what counts as unset; when it reports true, every factory method
        // fails with code -99 instead of returning an object.
        if (LangUtil.isNull(AppSupportConstant.getHostName())) {
            throw new ApiException(-99, "The hostName not be inited."
                    + "please init it by AppSupportConstant.setHostName");
        }
    }

    /**
     * This method is used for initializing the ApiCommonCheck class's limit
     * configuration operation.
     * 
     * @param context
     *            The application context object.
     * @throws ApiException
     *             If the host name equals to null,then throw this exception.
     */
    public static ApiCommonCheck createApiStartCheck(Context context)
            throws ApiException {
        // Checked before construction so that no ApiBase is created, and no connection or shared
        // preferences are opened, while the host is unset.
        checkHostName();
        ApiCommonCheck base = new ApiCommonCheck(context);
        return base;
    }

    /**
     * This method is used for initializing the ApiAppUpdate class.
     * 
     * @param context
     *            The application context object.
     * @throws ApiException
     *             If the host name equals to null,then throw this exception.
     */
    public static ApiAppUpdate createApiAppUpdate(Context context)
            throws ApiException {
        checkHostName();
        // ApiAppUpdate(Context) has no access modifier, so code outside this package can only
        // obtain one through this method.
        ApiAppUpdate base = new ApiAppUpdate(context);
        return base;
    }

    /**
     * This method is used for initializing the ApiAppCollection class.
     * 
     * @param context
     *            The application context object.
     * @throws ApiException
     *             If the host name equals to null,then throw this exception.
     */
    public static ApiAppCollection createApiAppCollection(Context context)
            throws ApiException {
        checkHostName();
        ApiAppCollection base = new ApiAppCollection(context);
        return base;
    }

    /**
     * This method is used for initializing the ApiAppComment class.
     * 
     * @param context
     *            The application context object.
     * @throws ApiException
     *             If the host name equals to null,then throw this exception.
     */
    public static ApiAppComment createApiAppComment(Context context)
            throws ApiException {
        checkHostName();
        ApiAppComment base = new ApiAppComment(context);
        return base;
    }

    /**
     * This method is used for initializing the ApiAppSearch class.
     * 
     * @param context
     *            The application context object.
     * @throws ApiException
     *             If the host name equals to null,then throw this exception.
     */
    public static ApiAppSearch createApiAppSearch(Context context)
            throws ApiException {
        checkHostName();
        ApiAppSearch base = new ApiAppSearch(context);
        return base;
    }

    /**
     * This method is used for destroying the ApiBase object.
     * 
     * @param api
     *            The ApiBase object that implement the destory method.
     */
    public static void destoryFactory(ApiBase api) {
        // A null argument is ignored, so callers can pass a reference that was never assigned
        // because a create method threw.
        if (api != null) {
            api.destory();
        }
    }
}
