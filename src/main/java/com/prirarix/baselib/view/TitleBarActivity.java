package com.prirarix.baselib.view;

import android.os.Bundle;
import android.view.View;

import com.prirarix.baselib.permission.PermissionActivity;
import com.prirarix.baselib.util.LanguageUtils;
import com.prirarix.baselib.widget.WhistleLoadingView;

/**
 * Base of the screens with a title bar: applies the chosen language, creates the presenter from
 * initPresenter() and attaches this screen to it, and drives the screen's loading view.
 */
public class TitleBarActivity<V extends BaseView, T extends BasePresenter<V>> extends PermissionActivity implements BaseView {

    protected T mPresenter;

    /**
     * The title bar; subclasses set it when they build it.
     */
    protected View titleBar;

    /**
     * The screen's loading view; subclasses set it when they build it.
     */
    public WhistleLoadingView actLoadingView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        LanguageUtils.applyLanguage(this);
        super.onCreate(savedInstanceState);
        mPresenter = (T) initPresenter();
        if (mPresenter != null) {
            mPresenter.attach((V) this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detach();
        }
    }

    /**
     * The screen's presenter, or null for none.
     */
    public BasePresenter initPresenter() {
        return null;
    }

    public int getTitleHeight() {
        return titleBar == null ? 0 : titleBar.getHeight();
    }

    public void setLoadingViewState(int state) {
        if (actLoadingView != null) {
            actLoadingView.setState(state);
        }
    }

    public void dismissLoadingView() {
        if (actLoadingView != null) {
            actLoadingView.hide();
        }
    }
}
