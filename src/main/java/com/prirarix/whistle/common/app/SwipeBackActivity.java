package com.prirarix.whistle.common.app;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.prirarix.baselib.swipeback.BackPressHandler;
import com.prirarix.baselib.swipeback.SwipeBackCallback;
import com.prirarix.baselib.swipeback.SwipeBackHelper;
import com.prirarix.baselib.swipeback.SwipeBackPresenter;
import com.prirarix.whistle.common.utils.AppDialogUtils;

/**
 * A title-bar screen that a swipe from the left edge closes, with the hooks its subclasses fill
 * in around the content view: work before it is set, and the status bar's colour after.
 */
public class SwipeBackActivity<V extends SwipeBackCallback, T extends SwipeBackPresenter<V>>
        extends IphoneTitleBarActivity<V, T> implements SwipeBackCallback, BackPressHandler {
    protected SwipeBackHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.onCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostCreate();
    }

    @Override
    public void setContentView(int layoutResID) {
        beforeSetContentView();
        super.setContentView(layoutResID);
        setStatusBar();
    }

    @Override
    public void finishOnBack() {
        finish();
    }

    /** Runs before the content view is inflated. */
    protected void beforeSetContentView() {
    }

    /** Colours the status bar; by default the theme's colour stays. */
    protected void setStatusBar() {
    }

    /**
     * Before Android 5.0 a screen switch with a hidden status bar made the content jump; drawing
     * under the status bar with a matching top padding avoids it.
     */
    protected void smoothSwitchScreen() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
            rootView.setPadding(0, AppDialogUtils.getStatusBarHeight(this), 0, 0);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
}
