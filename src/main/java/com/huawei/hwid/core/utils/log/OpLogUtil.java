/*
 * Collects operation log items into two caches held by OpLogInfo and uploads them. While idle, a
 * new item goes to cache1, and an upload built from OpLogInfo may start, which switches the state
 * to uploading. While uploading, new items go to cache2. After an upload, callers set the state
 * through setState and call handleAfterUpload, which moves cache2 into cache1 and uploads again.
 */
package com.huawei.hwid.core.utils.log;

import android.content.Context;

import com.huawei.hwid.core.datatype.OpLogInfo;
import com.huawei.hwid.core.datatype.OpLogItem;
import com.huawei.hwid.core.model.http.request.OpLogRequest;
import com.huawei.hwid.core.utils.BaseUtil;

/**
 * operation log util.
 */
public class OpLogUtil {

    /**
     * OpLogUtil tag.
     */
    private static final String TAG = "OpLogUtil";

    /**
     * op log state: idle.
     */
    public static final int STATE_IDLE = 0;

    /**
     * op log state: uploading.
     */
    public static final int STATE_UPLOADING = 1;

    /**
     * Checked before every upload; while it is false, items only accumulate in cache1.
     */
    private static boolean isLogLoad = true;

    /**
     * Volatile because setState writes it without taking the class lock.
     */
    private static volatile int state = STATE_IDLE;

    /**
     * record op log and upload.
     */
    public synchronized static void recordOpLog(OpLogItem opLogItem, Context context) {
        LogX.i(TAG, "recordOpLog");
        if (opLogItem == null || context == null) {
            return;
        }
        // Any other value set through setState matches neither branch, so the item is not stored.
        if (STATE_IDLE == state) {
            OpLogInfo.getInstance(context).addOpLogItemToCache1(opLogItem);
            uploadOpLogCache1(context);
        } else if (STATE_UPLOADING == state) {
            OpLogInfo.getInstance(context).addOpLogItemToCache2(opLogItem);
        }
    }

    private synchronized static void uploadOpLogCache1(Context context) {
        // With no network or an empty cache1, the state stays idle, so later items keep going into
        // cache1 and each retries the upload.
        if (isLogLoad && BaseUtil.networkIsAvaiable(context) && !OpLogInfo.getInstance(context).getOpLogCache1().isEmpty()) {
            OpLogRequest opLogRequest = new OpLogRequest(OpLogInfo.getInstance(context).toString());
            opLogRequest.execute(context, opLogRequest, null, null);
            // Set after the request is issued; items recorded from now on go to cache2 until the
            // state changes.
            state = STATE_UPLOADING;
        }
    }

    /**
     * handle new op log after the last uploading finished.
     */
    public synchronized static void handleAfterUpload(Context context) {
        // With cache2 empty, nothing happens here and the state is left as it is.
        if (!OpLogInfo.getInstance(context).getOpLogCache2().isEmpty()) {
            OpLogInfo.getInstance(context).moveCache2ToCache1();
            uploadOpLogCache1(context);
        }
    }

    /**
     * set op log state.
     */
    public static void setState(int state) {
        OpLogUtil.state = state;
    }
}
