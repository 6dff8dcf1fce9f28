package com.prirarix.whistle.common.utils;

/**
 * Gets the result of a step that ends later, such as a saved file's path or a dialog's answer.
 */
public interface SimpleCallback {
    void onResult(Object obj);
}
