/*
 * Builds the XML body for a check of whether a user account exists and has a password, then reads
 * the server's XML reply into fields that getResultBundle exposes. The constructor fills the
 * account type, the account and the device PLMN; pack writes them under a ChkHasPasswdAcctReq
 * root. unPack walks the reply with a pull parser and routes each start tag by the result code
 * taken from the result element. The existence flag, security flag string and site ID stay in
 * instance fields until getResultBundle copies them, so its values are meaningful only after
 * unPack has run.
 */
package com.huawei.hwid.core.model.http.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hwid.core.encrypt.Proguard;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.TerminalInfo;
import com.huawei.hwid.core.utils.XMLPackUtil;
import com.huawei.hwid.core.utils.log.LogX;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * CheckHasPwdAccountRequest
 * 
 */
public class CheckHasPwdAccountRequest extends HttpRequest
{
    /**
     * Reply tag whose text is stored unchanged in isExistCloudAccountType and returned under the
     * isAccountExist bundle key.
     */
    private static final String TAG_ISCLOUD_ACCOUNT = "existCloudAccount";

    private static final String TAG_ACCOUNT_TYPE = "accountType";

    /**
     * 接口版本号
     */
    public static final String INTERFACE_VERSION = "01.01";
    
    /**
     * 账号不存在 
     */
    public final static String ACCOUNT_NOT_EXIST = "0";
    /**
     * 账号存在且有密码
     */
    public final static String ACCOUNT_HOTTALK_EXIST_HASPWD = "1";
    
    /**
     * 账号存在且无密码
     */
    public final static String ACCOUNT_HOTTALK_EXIST_NOPWD = "2";
    
    /**
     * 用户账号 请求中userAccount
     */
    private static final String TAG_USER_ACCOUNT = "userAccount";
    
    /**
     * 用户手机号所属运营商
     */
    private static final String TAG_PLMN = "plmn";
    
    /**
     * 根节点
     */
    private static final String TAG_REQUESTNAME = "ChkHasPasswdAcctReq";
    
    /**
     * Reply tag holding a string of one-character flags; position 0 is read as the email flag and
     * position 1 as the phone flag.
     */
    private static final String TAG_SECURITY_FLAG = "acctSecurityFlag";
    
    private static final String LOG_TAG = "CheckHasPwdAccount";
    
    private static final String TAG_SITEID_FLAG = "siteID";
    
    /**
     * Values a single security flag character can hold; the getters below fall back to "0" when a
     * position is missing.
     */
    public static final String SEC_FLAG_EXIST = "1"; 
    
    public static final String SEC_FLAG_NOT_EXIST = "0"; 
    
    private String mUserAccount;
    
    private String mPlmn;
    
    /**
     * Starts as "0", but the constructor always replaces it with the type derived from the account
     * string.
     */
    private String mAccountType = "0";
    
    /**
     * Null until a success reply contains existCloudAccount; otherwise it stays null and goes into
     * the bundle as null.
     */
    private String isExistCloudAccountType = null ;
    
    /**
     * Raw acctSecurityFlag text; null until parsed, which the email and phone getters both turn
     * into "0".
     */
    private String security_states ; 
    
    private String mHostUrl = "https://setting.hicloud.com/AccountServer/IUserInfoMng/chkHasPasswdAcct";
    
    /**
     * Keeps 0 when the reply has no siteID tag or its text is not an integer.
     */
    private int siteId = 0; 
    
    /**
     * CheckHasPwdAccountRequest 的构造方法
     * 
     * @param context
     *            上下文
     * @param userAccount
     *            用户账号
     */
    public CheckHasPwdAccountRequest(Context context, String userAccount)
    {
        
        // The type is derived from the account string first, so pack sends a type that matches
        // this account; setAccountType then stores the same value again.
        mAccountType = BaseUtil.checkAccountType(userAccount);
        setAccountType(mAccountType);
        setUserAccount(userAccount);
        // The PLMN is read once here; pack sends this stored value, not a fresh reading.
        setPlmn(TerminalInfo.getDevicePLMN(context, -999));
        // Registers two server error codes with the base class for handling on the UI side.
        addUIHandlerErrorCode(70001201);
        addUIHandlerErrorCode(70002002);
    }
    
    protected String pack() throws IllegalArgumentException,
            IllegalStateException, IOException
    {
        String packedString = null;
        
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try
        {
            
            /** 生成xmlserializer */
            XmlSerializer xmlSerializer = XMLPackUtil
                    .createXmlSerializer(byteArrayOutputStream);
            
            /** 开始文档 */
            xmlSerializer.startDocument("UTF-8", true);
            
            // Child elements are written in the fixed order version, accountType, userAccount,
            // plmn inside the root element.
            xmlSerializer.startTag(null, TAG_REQUESTNAME);
            
            // 接口版本号set
            XMLPackUtil.setTextIntag(xmlSerializer, "version",
                    INTERFACE_VERSION);
            
            // 账号类型set
            XMLPackUtil.setTextIntag(xmlSerializer, TAG_ACCOUNT_TYPE, mAccountType);
            
            // 用户账号set
            XMLPackUtil.setTextIntag(xmlSerializer, TAG_USER_ACCOUNT,
                    mUserAccount);
            
            // 手机所属运营商plmn set
            XMLPackUtil.setTextIntag(xmlSerializer, TAG_PLMN, mPlmn);
            
            /** 结束文档 */
            xmlSerializer.endTag(null, TAG_REQUESTNAME);
            // endDocument closes open tags and flushes the serializer, so the buffer is read only
            // after it.
            xmlSerializer.endDocument();
            packedString = byteArrayOutputStream.toString("UTF-8");
            LogX.i(LOG_TAG,
                    "packedString:" + Proguard.getProguard(packedString, true));
        }
        finally
        {
            if (null != byteArrayOutputStream)
            {
                // The finally block also runs when serialization throws, and then no string is
                // returned; closing a ByteArrayOutputStream leaves its buffer intact.
                byteArrayOutputStream.close();
            }
        }
        return packedString;
    }
    
    protected void unPack(String response) throws XmlPullParserException,
            IOException
    {

        XmlPullParser xmlPullParser;
        
        xmlPullParser = XMLPackUtil.createXmlPullParser(response
                .getBytes("UTF-8"));
        // The parser starts at START_DOCUMENT; each pass handles one event and advances with
        // next() until END_DOCUMENT.
        int eventType = xmlPullParser.getEventType();
        String name = null;
        while (XmlPullParser.END_DOCUMENT != eventType)
        {
            name = xmlPullParser.getName();
            switch (eventType)
            {
                /**
                 * 解析开始节点
                 * */
                case XmlPullParser.START_TAG:

                    if ("result".equals(name))
                    {
                        // resultCode is taken when the result element is met, and the check below
                        // uses it for that element and every later one. Error tags are therefore
                        // read only if result comes before them; for example, resultCode 0 routes
                        // later tags to the success branch.
                        mResultCode = Integer.valueOf(xmlPullParser
                                .getAttributeValue(null, "resultCode"));
                    }
                    /**
                     * 请求失败
                     * */
                    if (0 != mResultCode)
                    {
                        if ("errorCode".equals(name))
                        {
                            // errorCode text must be an integer, otherwise Integer.valueOf throws
                            // NumberFormatException out of unPack.
                            mErrorCode = Integer.valueOf(xmlPullParser
                                    .nextText());
                        }
                        else if ("errorDesc".equals(name))
                        {
                            mErrorDesc = xmlPullParser.nextText();
                        }
                    }
                    /**
                     * 请求成功
                     * */
                    else
                    {
                        // Each recognised tag consumes its text with nextText, which leaves the
                        // parser on the matching end tag before the next() call below.
                        if (TAG_ISCLOUD_ACCOUNT.equals(name))
                        {
                            isExistCloudAccountType = xmlPullParser.nextText(); 
                            LogX.i(LOG_TAG, "isExistCloudAccountType: " + isExistCloudAccountType);
                        } else if (TAG_SECURITY_FLAG.equals(name)){
                            security_states = xmlPullParser.nextText();
                            LogX.i(LOG_TAG, "the security states is : " + security_states);
                        }
                        
                        // siteID is tested on its own, but a tag name can match only one of these
                        // three names, so this acts like a further else-if.
                        if (TAG_SITEID_FLAG.equals(name)) {
                            String rspSiteId = xmlPullParser.nextText();
                            try {
                                // A non-numeric siteID is logged and ignored, leaving siteId at
                                // its earlier value, 0 unless set before.
                                siteId = Integer.parseInt(rspSiteId);
                            } catch (Exception e) {
                                LogX.e(LOG_TAG, "rsp xml siteId[ "+rspSiteId+"] is Error!!");
                            }
                        }
                    }
                    break;
                
                default:
                    break;
            }
            eventType = xmlPullParser.next();
        }
        
    }
    
    /*
     * (non-Javadoc)
     * @see
     * com.huawei.hwid.core.model.http.HttpRequest#getHostUrl()
     */
    @Override
    public String getHostUrl()
    {
        return mHostUrl;
    }
    
    /**
     * 设置用户账号
     * 
     * @param userAccount
     *            用户账号
     */
    public void setUserAccount(String userAccount)
    {
        this.mUserAccount = userAccount;
    }
    
    /**
     * 设置账号类型
     * 
     * @param accountType
     *            账号类型
     */
    public void setAccountType(String accountType)
    {
        this.mAccountType = accountType;
    }
    
    /**
     * 设置运营商编码
     * 
     * @param plmn
     *            运营商PLMN编码
     */
    public void setPlmn(String plmn)
    {
        this.mPlmn = plmn;
    }
    
    private String getCloudAccountType() {
        return isExistCloudAccountType;
    }
    
    public int getSiteId() {
        return siteId;
    }
    
    /**
     * Returns the first flag character, e.g. "10" gives "1"; a null or empty flag string gives
     * "0".
     */
    private String getSecurityEamilStatus() {
        String status = "0";
        if (!TextUtils.isEmpty(security_states) && security_states.length() > 0) {
            status = security_states.substring(0 , 1 );
        }
        return status;
    }
    
    /**
     * The second character is the phone flag, e.g. "10" gives "0"; a one-character flag such as
     * "1" gives "0".
     */
    private String getSecurityPhoneStatus() {
        String status = "0";
        if (!TextUtils.isEmpty(security_states) && security_states.length() > 1) {
            status = security_states.substring(1, 2);
        }
        return status;
    }
    
    private String getSecurityAccountInfo() {
        return security_states;
    }
    
    /**
     * Adds this request's parsed fields to the base bundle. isAccountExist and acctSecurityFlag
     * can be null when the reply lacked those tags, while the two derived flags are never null.
     */
    public Bundle getResultBundle() {
        Bundle resultBundle = super.getResultBundle();
        resultBundle.putString("isAccountExist", getCloudAccountType());
        resultBundle.putString("acctSecurityFlag", getSecurityAccountInfo());
        resultBundle.putString("acctSecurityEmailFlag", getSecurityEamilStatus());
        resultBundle.putString("acctSecurityPhoneFlag", getSecurityPhoneStatus());
        resultBundle.putInt("siteID", getSiteId());
        return resultBundle;
    }
}
