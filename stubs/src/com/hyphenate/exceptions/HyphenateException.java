// Stand-in for the Easemob/Hyphenate IM SDK's HyphenateException: a failed IM call with its code.
package com.hyphenate.exceptions;

/**
 * Thrown by the blocking IM calls; {@link #getCode()} is one of com.hyphenate.EMError's codes.
 */
public class HyphenateException extends Exception {
    private final int code;

    public HyphenateException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
