// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (SDK not served). share() posts the text
// and the image file to the network's share API (http://share.example/<name>/share, the
// social-network stand-in) off the main thread, and calls the listener from that thread, as the
// SDK does: onComplete with the reply's post id when the post is stored, onError when it is
// refused or the network cannot be reached. isValid() says whether the network's own app is
// installed.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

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

    /**
     * Unlike ShareSDK, which also shares when no listener is set, this returns without posting
     * when there is none. The post goes to one fixed HTTP endpoint per platform name rather than
     * the network's own API or app, and onCancel is never called.
     */
    public void share(final ShareParams params) {
        final PlatformActionListener listener = mListener;
        if (listener == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String form = "text=" + URLEncoder.encode(params.text == null ? "" : params.text, "UTF-8");
                    if (params.imagePath != null) {
                        form += "&image=" + URLEncoder.encode(Base64.encodeToString(
                                read(new FileInputStream(params.imagePath)), Base64.NO_WRAP), "UTF-8");
                    }
                    HttpURLConnection c = (HttpURLConnection) new URL("http://share.example/" + mName + "/share").openConnection();
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = c.getOutputStream();
                    out.write(form.getBytes("UTF-8"));
                    out.close();
                    if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException(mName + " refused the post: " + c.getResponseCode());
                    }
                    HashMap<String, Object> res = new HashMap<String, Object>();
                    res.put("id", new JSONObject(new String(read(c.getInputStream()), "UTF-8")).get("id"));
                    listener.onComplete(Platform.this, ACTION_SHARE, res);
                } catch (IOException e) {
                    listener.onError(Platform.this, ACTION_SHARE, e);
                } catch (JSONException e) {
                    listener.onError(Platform.this, ACTION_SHARE, e);
                }
            }
        }).start();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
