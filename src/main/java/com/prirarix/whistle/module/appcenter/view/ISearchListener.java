package com.prirarix.whistle.module.appcenter.view;

/**
 * Told when the result panel of {@link AppSearchFragment} opens over the screen or closes.
 */
public interface ISearchListener {
    void onSearchShown(boolean isShow);
}
