// Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat (SDK not served).
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    /** shareType: 2 image, 4 web page; scene: 0 a chat, 1 moments. */
    public static class ShareParams extends Platform.ShareParams {
        public String url;

        public String filePath;

        public int shareType;

        public int scene;

        public void setScence(int scene) {
            this.scene = scene;
        }
    }

    public Wechat(Context context) {
        super(context, NAME, "com.tencent.mm");
    }
}
