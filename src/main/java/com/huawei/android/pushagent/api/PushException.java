/*
 * Unchecked exception for push API errors. Its four constructors pass the message and cause
 * straight to RuntimeException.
 */
package com.huawei.android.pushagent.api;

public class PushException extends RuntimeException {
    private static final long serialVersionUID = -5730426232763223864L;

    public PushException() {
        super();
    }

    public PushException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PushException(String detailMessage) {
        super(detailMessage);
    }

    public PushException(Throwable throwable) {
        super(throwable);
    }
}
