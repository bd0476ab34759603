/*
 * A checked exception for failed data parsing: callers must catch or declare it, and each
 * constructor passes its message and cause straight to Exception.
 */
package com.huawei.gateway.app.util;

public class DataParseException extends Exception {
    public static final String TAG = "DataParseException";

    /**
     * serial id
     */
    private static final long serialVersionUID = 1L;

    public DataParseException() {
        super();
    }

    public DataParseException(String detailMessage) {
        super(detailMessage);
    }

    public DataParseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DataParseException(Throwable throwable) {
        super(throwable);
    }
}
