package com.prirarix.whistle.module.appcenter.view;

/**
 * Told of each search that {@link AppSearchFragment} runs, with its keyword.
 */
public interface OnSearchOnceListener {
    void onSearchOnce(String queryCondition);
}
