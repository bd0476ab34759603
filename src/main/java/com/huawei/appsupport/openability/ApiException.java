/*
 * A checked exception that carries an int error code beside its message, read back through
 * getErrorCode.
 */
package com.huawei.appsupport.openability;

/**
 * Failure of an open-ability API call, with its error code (-99: host name not initialised).
 */
public class ApiException extends Exception {

    private static final long serialVersionUID = 4719658434235463011L;

    /**
     * Fixed at construction; the class has no setter.
     */
    private final int errorCode;

    public ApiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
