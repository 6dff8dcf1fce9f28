package com.prirarix.baselib.view;

/**
 * A screen that a BasePresenter drives.
 */
public interface BaseView {
}
