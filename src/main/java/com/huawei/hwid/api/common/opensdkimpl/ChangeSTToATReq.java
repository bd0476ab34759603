/*
 * Builds the authorize URL that trades a service token for an access token and reads the token
 * reply from the redirect Location. ReqResourceInThread calls getUrl, requests it without
 * following redirects and passes the Location header to parseRedirect. The five constructor values
 * are fixed for the object's life.
 */
package com.huawei.hwid.api.common.opensdkimpl;

import android.net.Uri;
import android.os.Bundle;

/**
 * Exchanges a service token (ST) for an OAuth access token (AT) of an open-API client: the
 * authorize URL carries the ST, and the server redirects to the out-of-band page with the token in
 * the fragment ("...oob#access_token=...&expires_in=...").
 */
public class ChangeSTToATReq
{
    private final String mServiceToken;

    private final String mClientId;

    private final String mScope;

    private final String mDeviceId;

    private final String mDeviceType;

    public ChangeSTToATReq(String serviceToken, String clientId, String scope, String deviceId, String deviceType)
    {
        mServiceToken = serviceToken;
        mClientId = clientId;
        mScope = scope;
        mDeviceId = deviceId;
        mDeviceType = deviceType;
    }

    public String getUrl()
    {
        // appendQueryParameter encodes each value, so tokens and scopes with reserved characters
        // arrive intact. The redirect_uri sent is DEFAULT_TOKEN_RSP_URL with every '#' removed,
        // while parseRedirect matches the constant as it stands.
        return Uri.parse(Constants.Url.AUTH_FULL_URL).buildUpon()
                .appendQueryParameter(Constants.Req_access_token_parm.RESPONSE_TYPE,
                        Constants.Default_val.DEFALUT_RESPONSETYPE_STR)
                .appendQueryParameter(Constants.Req_access_token_parm.CLIENT_ID, mClientId)
                .appendQueryParameter(Constants.Req_access_token_parm.REDIRECT_URI,
                        Constants.Url.DEFAULT_TOKEN_RSP_URL.replace("#", ""))
                .appendQueryParameter(Constants.Req_access_token_parm.SCOPE_LABEL, mScope)
                .appendQueryParameter(Constants.Req_access_token_parm.SSO_ST_LABEL, mServiceToken)
                .appendQueryParameter(Constants.Req_access_token_parm.DEVICEID_LABEL, mDeviceId)
                .appendQueryParameter(Constants.Req_access_token_parm.DEVICETYPE_LABEL, mDeviceType).build()
                .toString();
    }

    /** The fragment's parameters of the redirect target; null when it is not the oob page. */
    public Bundle parseRedirect(String location)
    {
        if (location == null || !location.startsWith(Constants.Url.DEFAULT_TOKEN_RSP_URL))
        {
            return null;
        }
        Bundle result = new Bundle();
        // Everything after the constant prefix is taken as the fragment text of '&'-joined pairs.
        String fragment = location.substring(Constants.Url.DEFAULT_TOKEN_RSP_URL.length());
        for (String pair : fragment.split("&"))
        {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or an empty name are skipped. Values are percent-decoded, and a
            // repeated name keeps its last value. So "access_token=a%2Bb&expires_in=3600" gives
            // access_token "a+b" and expires_in "3600".
            if (eq > 0)
            {
                result.putString(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
            }
        }
        return result;
    }
}
