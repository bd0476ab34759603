// Stand-in for ShareSDK's cn.sharesdk.tencent.weibo.TencentWeibo (SDK not served).
package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {

    public static final String NAME = "TencentWeibo";

    public static class ShareParams extends Platform.ShareParams {
    }

    public TencentWeibo(Context context) {
        super(context, NAME, "com.tencent.WBlog");
    }
}
