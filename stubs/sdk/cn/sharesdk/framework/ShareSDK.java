// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (SDK not served): hands out the four
// platforms the app shares to, between initSDK and stopSDK.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static boolean sStarted = false;

    public static void initSDK(Context context) {
        sStarted = true;
    }

    public static void stopSDK(Context context) {
        sStarted = false;
    }

    /** Null before initSDK or for an unknown name. */
    public static Platform getPlatform(Context context, String name) {
        if (!sStarted) {
            return null;
        }
        if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo(context);
        } else if (TencentWeibo.NAME.equals(name)) {
            return new TencentWeibo(context);
        } else if (Wechat.NAME.equals(name)) {
            return new Wechat(context);
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments(context);
        }
        return null;
    }
}
