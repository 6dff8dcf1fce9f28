package com.prirarix.whistle.common.utils;

/**
 * Checks on user input.
 */
public final class ValidateUtils {
    private ValidateUtils() {
    }

    /** A password has 6 to 20 characters and both letters and digits. */
    public static boolean isPasswordValid(String password) {
        return password != null && password.matches("^(?=.*[0-9])(?=.*[A-Za-z])[\\x21-\\x7e]{6,20}$");
    }
}
