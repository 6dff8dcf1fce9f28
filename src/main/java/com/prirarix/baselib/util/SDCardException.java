package com.prirarix.baselib.util;

/**
 * Thrown when the app's directories on the SD card can't be used. Code 1000: the directory is
 * there but can't be written, as when an old version of the app is installed.
 */
public class SDCardException extends RuntimeException {

    private final int errorCode;

    public SDCardException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
