/*
 * Carries a failed request's message and numeric code as a plain value object. It does not extend
 * Exception, so it is handed to onError callbacks rather than thrown.
 */
package com.valtalio.device.common;

/**
 * @function: 网络请求异常
 */
public class ApiException {

    String message = "unknown error";
    int code = -1;

    /**
     * Keeps the defaults "unknown error" and -1, which is what HandlerCallback reports when the
     * transport itself fails.
     */
    public ApiException() {

    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ApiException{" +
                "message='" + message + '\'' +
                ", code=" + code +
                '}';
    }

    public ApiException(String message) {
        this.message = message;
    }

    public ApiException(String message, int code) {
        this.message = message;
        this.code = code;
    }
}
