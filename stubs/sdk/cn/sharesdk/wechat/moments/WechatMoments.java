// Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments (SDK not served).
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public static class ShareParams extends Wechat.ShareParams {
    }

    public WechatMoments(Context context) {
        super(context, NAME, "com.tencent.mm");
    }
}
