/*
 * Reads connected hosts as HostInfoBean lists, renames a host by posting an "update" body, and
 * picks one host out by MAC. getInfoByMac wraps the caller's callback in one that scans the list,
 * storing it in a field each call replaces. The remaining helpers work on text: a hand-written
 * encoder from Java chars to UTF-8 bytes, an escaper for common Chinese ideographs, and a CJK
 * block test.
 */
package com.huawei.atp.controller;

import com.huawei.atp.bean.HostInfoBean;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HostInfoController extends MultiObjController<HostInfoBean> {
    public HostInfoController() {
        super(HostInfoBean.class, "/api/system/HostInfo");
    }

    /**
     * The argument is never read; any value picks the path with filterAndroid=true.
     */
    public HostInfoController(boolean notShowRouterSelf){
        super(HostInfoBean.class, "/api/system/HostInfo?filterAndroid=true");
    }

    /**
     * Matches MACAddress exactly, renaming the cached bean too; with several matches the last
     * one's body is sent, with none an empty body is still posted.
     */
    public void postHostName(String newName, String mac, ArrayList<HostInfoBean> dataGot, IControllerCallback callback) {
        String action = "update";
        String data = "";
        for (HostInfoBean info : dataGot) {
            if (info.MACAddress.equals(mac)) {
                info.ActualName = newName;
                JSONObject json = new JSONObject();
                try {
                    json.put("ID", info.ID);
                    json.put("ActualName", newName);
                    json.put("MACAddress", info.MACAddress);
                    json.put("IconType", info.IconType);
                    data = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        post(action, data, callback);
    }

    public void postHostName(String newName,HostInfoBean hostInfo,IControllerCallback callback) {
        String action = "update";
        String data = "";
        // A null host fails at once with id and status 0 and no request, so callback must be
        // non-null here.
        if(hostInfo == null){
            callback.onRequestFailure(0,0,null);
        }else{
            JSONObject json = new JSONObject();
            try {
                json.put("ID", hostInfo.ID);
                json.put("ActualName", newName);
                json.put("MACAddress", hostInfo.MACAddress);
                json.put("IconType", hostInfo.IconType);
                data = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            post(action, data, callback);
        }
    }

    /**
     * Nothing happens if either argument is null. MAC matching ignores case, unlike the list-based
     * postHostName; no match reports failure with null data and the list request's status.
     */
    public void getInfoByMac(final String Mac, final IControllerCallback callback) {
        if (callback != null && Mac != null) {
            // 每次请求都需绑定本次的Mac和callback
            hostInfosCallback = new IControllerCallback() {
                @Override
                public void onRequestSuccess(int controlId, int statusCode, Object o) {
                    ArrayList<HostInfoBean> hostinfos = (ArrayList<HostInfoBean>)o;
                    for (HostInfoBean host : hostinfos) {
                        if (Mac.equalsIgnoreCase(host.MACAddress)) {
                            callback.onRequestSuccess(controlId, statusCode, host);
                            return;
                        }
                    }
                    callback.onRequestFailure(controlId, statusCode, null);
                }

                @Override
                public void onRequestFailure(int controlId, int statusCode, Object o) {
                    callback.onRequestFailure(controlId, statusCode, null);
                }
            };
            getInfos(hostInfosCallback);
        }
    }

    /**
     * Holds only the wrapper from the latest getInfoByMac call.
     */
    private IControllerCallback hostInfosCallback = null;

    /** 将gbk编码的字符串转换为utf8编码格式字符串 */
    public static String getUTF8StringFromGBKString(String gbkStr) {
        // UTF-8 is a charset every JVM must support, so the catch is not expected to run.
        try {
            return new String(getUTF8BytesFromGBKString(gbkStr), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new InternalError();
        }
    }
    /**  将gbk编码的字符串转换为utf8编码格式的byte[] */
    public static byte[] getUTF8BytesFromGBKString(String gbkStr) {
        // Three bytes per char is the worst case, since a surrogate pair takes two chars for four
        // bytes.
        int n = gbkStr.length();
        byte[] utfBytes = new byte[3 * n];
        int k = 0;
        for (int i = 0; i < n; i++) {
            int m = gbkStr.charAt(i);
            if (m < 128 && m >= 0) {
                utfBytes[k++] = (byte) m;
                continue;
            }
            // Below 0x800 takes two bytes, e.g. U+00E9 gives C3 A9.
            if (m < 0x800) {
                utfBytes[k++] = (byte) (0xc0 | (m >> 6));
                utfBytes[k++] = (byte) (0x80 | (m & 0x3f));
                continue;
            }
            // A valid pair becomes one code point in four bytes and the index skips its low half,
            // e.g. U+1F600 gives F0 9F 98 80.
            if (Character.isHighSurrogate((char) m) && i + 1 < n
                    && Character.isLowSurrogate(gbkStr.charAt(i + 1))) {
                int cp = Character.toCodePoint((char) m, gbkStr.charAt(++i));
                utfBytes[k++] = (byte) (0xf0 | (cp >> 18));
                utfBytes[k++] = (byte) (0x80 | ((cp >> 12) & 0x3f));
                utfBytes[k++] = (byte) (0x80 | ((cp >> 6) & 0x3f));
                utfBytes[k++] = (byte) (0x80 | (cp & 0x3f));
                continue;
            }
            // Remaining chars from 0x800 up are encoded as 3 bytes, as are unpaired
            // surrogate halves; e.g. U+4E2D gives E4 B8 AD.
            utfBytes[k++] = (byte) (0xe0 | (m >> 12));
            utfBytes[k++] = (byte) (0x80 | ((m >> 6) & 0x3f));
            utfBytes[k++] = (byte) (0x80 | (m & 0x3f));
        }
        // Trims to the bytes written, e.g. "ab" fills 2 of 6; an empty string returns the empty
        // buffer.
        if (k < utfBytes.length) {
            byte[] tmp = new byte[k];
            System.arraycopy(utfBytes, 0, tmp, 0, k);
            return tmp;
        }
        return utfBytes;
    }

    /**
     * 汉字转换为Unicode字符串
     *
     * @param str
     * @return Unicode字
     */
    public String chinaToUnicode(String str) {
        // Each char in that range becomes a backslash, 'u' and unpadded lowercase hex, e.g. U+4E2D
        // gives 4e2d after the prefix; other chars are copied.
        String result = "";
        for (int i = 0; i < str.length(); i++) {
            int chr1 = (char) str.charAt(i);
            if (chr1 >= 19968 && chr1 <= 40869) {// 汉字范围 \u4e00-\u9fa5 (中文)
                result += "\\u" + Integer.toHexString(chr1);
            } else {
                result += str.charAt(i);
            }
        }
        return result;
    }

    /**
     *
     * @param c 待检测字符
     * @return true: 是中文字符或中文标点
     */
    public boolean isChinese(char c) {
        // General punctuation and half/fullwidth forms also count, e.g. an em dash or fullwidth A;
        // a lone char can't hold a supplementary-plane ideograph.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

}
