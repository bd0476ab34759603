package com.huawei.appsupport.http;

/**
 *Using terminal/server connection failure exception class, inheritance can be distinguish between
 *network anomalies and server-side anomalies, also can represent the server return
 */
public class NetConnectionException extends Exception {
    private static final long serialVersionUID = 1L;

    public static final String TAG = "NetConnectionException";

    /**
     * network exception
     */
    public static final int NETWORK_EXCEPTION = 1001;

    /**
     * server exception
     */
    public static final int SERVER_EXCEPTION = 1002;

    /**
     * server error code
     */
    private int returnCode = 0;

    /**
     * server error message
     */
    private String message = "";

    /**
     * save exception cause which may be a checked expception(will be
     * wrapped into NetConnectExcetion to avoid changing the interface
     * which can throw NetConnectException )
     */
    private String exceptionCause = "";

    /**
     * With no arguments, getMessage returns "" and getReturnCode returns 0.
     */
    public NetConnectionException() {
    }
    
    /**
     * Server result codes with their matching descriptions. Note that reCode_9 is 9999, not 9.
     */
    public interface DownSuperError {
        /**
         * success.
         */
        public static final int reCode_0 = 0;
        
        /**
         * invalid signature.
         */
        public static final int reCode_1 = 1;
        
        /**
         * invalid sid.
         */
        public static final int reCode_2 = 2;

        /**
         * invalid serviceToken.
         */
        public static final int reCode_3 = 3;

        /**
         * not regist activity.
         */
        public static final int reCode_4 = 4;

        /**
         * parameter missing.
         */
        public static final int reCode_5 = 5;

        /**
         * deviceid invalid.
         */
        public static final int reCode_6 = 6;

        /**
         * devicetype invalid.
         */
        public static final int reCode_7 = 7;

        /**
         * user has been frozen.
         */
        public static final int reCode_8 = 8;

        /**
         * server inner error.
         */
        public static final int reCode_9 = 9999;

        public static final String reDesc_0 = "Success";
        public static final String reDesc_1 = "Invalid signature";
        public static final String reDesc_2 = "Invalid sid";
        public static final String reDesc_3 = "Invalid serviceToken";
        public static final String reDesc_4 = "Not Regist Activity";
        public static final String reDesc_5 = "Parameter Missing";
        public static final String reDesc_6 = "DeviceId Invalid";
        public static final String reDesc_7 = "DeviceType Invalid";
        public static final String reDesc_8 = "User has been frozen";
        public static final String reDesc_9 = "Server Inner error";
    }

    /**
     * @param detailMessage error message read from server
     */
    public NetConnectionException(String detailMessage) {
        // returnCode stays 0, so callers cannot tell this case from a server "Success" code.
        this.message = detailMessage;
    }

    /**
     * @param code exception code, ignored
     */
    public NetConnectionException(int code) {

    }

    /**
     * @param code error code returned from server
     * @param detailMessage error message returned from server
     */
    public NetConnectionException(int code, String detailMessage) {
        // Use this constructor when the server sends back a code with its text.
        this.message = detailMessage;
        this.returnCode = code;
    }

    /**
     * @param message error message returned from server
     * @param cause save exceptionCause into member
     * variable if cause is not null
     */
    public NetConnectionException(String message, Throwable cause) {
        this.message = message;
        if (cause != null) {
            // Only the cause's toString text is kept. The Throwable itself is not passed to the
            // superclass, so getCause stays null.
            this.exceptionCause = cause.toString();
        }

    }

    /**
     * Returns "" when no cause, or a null cause, was given.
     */
    public String getExceptionCause() {
        return exceptionCause;
    }

    /**
     * @param e exception, ignored
     */
    public NetConnectionException(Throwable e) {

    }

    /**
     * @return error code
     */
    public int getReturnCode() {
        return returnCode;
    }

    /**
     * @param returnCode error code
     */
    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    /**
     * @return error message
     */
    @Override
    public String getMessage() {
        // Returns the field set here, not the superclass message. It is null if null was passed
        // in.
        return message;
    }

    /**
     * @param message error message
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
