package com.prirarix.whistle.common.app;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.prirarix.baselib.widget.WhistleLoadingView;

/**
 * A title-bar screen ({@link IphoneTitleBarActivity}) with the hooks its subclasses fill in: work
 * before the content view is set, the status bar colour, the title bar's left view and the
 * loading view's state and actions.
 */
public class SwipeBackActivity extends IphoneTitleBarActivity {
    public WhistleApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = WhistleApplication.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        beforeSetContentView();
        super.setContentView(layoutResID);
        setStatusBar();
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
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            rootView.setPadding(0, getResources().getDimensionPixelSize(resourceId), 0, 0);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /** The root of the screen: the title bar and the content below it. */
    public View getToppestView() {
        return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    public View getIphoneTitleView() {
        return ((ViewGroup) mainPanel.getParent()).getChildAt(0);
    }

    /** The title bar's left view. */
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    /** The back button at the left of the title bar. */
    protected View generateDefaultLeftView() {
        return ((ViewGroup) getIphoneTitleView()).getChildAt(0);
    }

    public void setLoadingViewListener(WhistleLoadingView.ActionListener listener) {
        actLoadingView.listener = listener;
    }

    /** Shows the loading view in a state of WhistleLoadingView (STATE_LOADING, ...). */
    public void setLoadingViewState(int state) {
        actLoadingView.setState(state);
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }
}
