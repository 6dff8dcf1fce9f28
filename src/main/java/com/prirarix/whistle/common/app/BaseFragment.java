package com.prirarix.whistle.common.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.common.widget.FanrRefreshListView;

/**
 * Base of the main screen's tab pages. {@link #isVisibleToUser} tells whether the page is the one
 * shown: it follows setUserVisibleHint and hidden changes.
 */
public class BaseFragment extends Fragment {
    public boolean isVisibleToUser = true;
    public WhistleApplication app;
    /** The host activity while attached; null once detached. */
    public Activity activity;
    public FanrRefreshListView listView;
    /** Lies over the content; a page whose layout has its own may set it in onCreateContentView. */
    public WhistleLoadingView loadingView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        app = WhistleApplication.getInstance();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /** The page's content, for pages that leave onCreateView to this class. */
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WhistleLoadingView overlay = new WhistleLoadingView(activity);
        overlay.setVisibility(View.GONE);
        loadingView = overlay;
        View content = onCreateContentView(inflater, container, savedInstanceState);
        if (loadingView != overlay) {
            return content;
        }
        FrameLayout root = new FrameLayout(activity);
        root.addView(content);
        root.addView(overlay);
        return root;
    }

    public void showLoading() {
        loadingView.setState(WhistleLoadingView.STATE_LOADING);
    }

    public void hideLoading() {
        loadingView.hide();
    }

    /** Shows a state of the loading view, such as WhistleLoadingView.STATE_EMPTY. */
    public void setState(int state) {
        loadingView.setState(state);
    }

    /** What the buttons of the empty and failed states do. */
    public void setEmptyAction(WhistleLoadingView.ActionListener listener) {
        loadingView.listener = listener;
    }

    /** Where a page sets up its empty state. */
    protected void setupEmptyView() {
    }

    public void setupListView(FanrRefreshListView listView) {
        this.listView = listView;
    }

    /** The host calls this when the page comes into view. */
    public void onPageShown() {
    }

    /** The host calls this to redraw the page's list. */
    public void refreshList() {
    }

    /** The host passes Back here first; true when the page used it. */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisibleToUser = !hidden;
    }
}
