package com.norletia.im.util;

/**
 * Errors reported to the IM callbacks (onError), each with a code and a short description.
 */
public enum ABCErrorCode {
    UNKNOWN(-1, "unknown error"),
    CANT_SNT_SYSTEM(1001, "messages cannot be sent to a system conversation"),
    NOT_CONNECTED(1002, "not connected to the IM server"),
    SEND_TIMEOUT(1003, "sending timed out"),
    UPLOAD_FAILED(1004, "media upload failed"),
    DB_ERROR(1005, "local database error");

    private final int code;
    private final String message;

    private ABCErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The constant with this code, or UNKNOWN.
     */
    public static ABCErrorCode fromCode(int code) {
        for (ABCErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return name() + "(" + code + "): " + message;
    }
}
