/*
 * Wraps each subclass's content in a FrameLayout and adds a full-size loading view after it, so
 * the loading view draws on top; it starts hidden. onAttach has to run first, because onCreateView
 * builds its views with the stored context.
 */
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

/**
 * Base of the fragments with a loading view: the content comes from createContentView and the
 * loading view (states of {@link WhistleLoadingView}) lies over it.
 */
public abstract class BaseCommonFragment extends Fragment {
    public WhistleApplication app;
    public Context context;
    public Activity activity;
    public WhistleLoadingView loadingView;

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Casts the context, so a host whose context is not an Activity throws ClassCastException.
        activity = (Activity) context;
        app = WhistleApplication.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(context);
        loadingView = new WhistleLoadingView(context);
        loadingView.setVisibility(View.GONE);
        // Passing root as the container gives the content FrameLayout parameters. The content is
        // added before the loading view so that the loading view stays above it.
        root.addView(createContentView(inflater, root, savedInstanceState));
        root.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    /**
     * These helpers use loadingView, which exists only after onCreateView; calling them earlier
     * throws NullPointerException.
     */
    public void setLoadingState(int state) {
        loadingView.setState(state);
    }

    public void setLoadingActionListener(WhistleLoadingView.ActionListener listener) {
        loadingView.listener = listener;
    }

    public void hideLoading() {
        loadingView.hide();
    }
}
