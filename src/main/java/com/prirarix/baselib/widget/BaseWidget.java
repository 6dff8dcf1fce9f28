/*
 * Declares an empty public class with no fields or methods.
 */
package com.prirarix.baselib.widget;

public class BaseWidget {
}
