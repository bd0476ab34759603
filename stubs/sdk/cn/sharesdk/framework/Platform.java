// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (SDK not served). A social network
// cannot be reached from here: share() reports an error to the listener, later on the main
// thread as the SDK's callbacks come. isValid() says whether the network's own app is installed.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.net.ConnectException;

public abstract class Platform {

    public static final int ACTION_SHARE = 9;

    public static class ShareParams {
        public String text;

        public String imagePath;
    }

    private final Context mContext;

    private final String mName;

    private final String mAppPackage;

    private PlatformActionListener mListener;

    protected Platform(Context context, String name, String appPackage) {
        mContext = context;
        mName = name;
        mAppPackage = appPackage;
    }

    public String getName() {
        return mName;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public boolean isValid() {
        try {
            mContext.getPackageManager().getPackageInfo(mAppPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void share(ShareParams params) {
        final PlatformActionListener listener = mListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(Platform.this, ACTION_SHARE,
                        new ConnectException(mName + " cannot be reached"));
            }
        });
    }
}
