/*
 * Carries a download's final error code out of deep write paths; for example,
 * BufferedRandomAccessFile.flush throws it with 1 when the media is missing and 3 when there is no
 * room.
 */
package com.huawei.appsupport.download;

/**
 * Stops a download with a final error code. A checked Throwable but not an Exception, so that
 * Downloader.startDown's catch (Exception) does not take it.
 */
public class StopRequest extends Throwable {

    private static final long serialVersionUID = 6338592678988347973L;

    /** the task error code to finish with */
    public int mFinalStatus;

    public StopRequest(int finalStatus, String message) {
        super(message);
        mFinalStatus = finalStatus;
    }

    public StopRequest(int finalStatus, String message, Throwable cause) {
        super(message, cause);
        mFinalStatus = finalStatus;
    }
}
