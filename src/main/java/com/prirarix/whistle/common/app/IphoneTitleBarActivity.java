package com.prirarix.whistle.common.app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirarix.baselib.listener.CloseMySelfReceiver;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.view.BasePresenter;
import com.prirarix.baselib.view.BaseView;
import com.prirarix.baselib.view.TitleBarActivity;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;

/**
 * The base of the app's screens: an iPhone-style title bar (back on the left, the title in the
 * middle, an optional view on the right) above the screen's own content, with a loading view over
 * the content. Every screen closes on the "close_myself" broadcast, which a forced update sends.
 */
public class IphoneTitleBarActivity<V extends BaseView, T extends BasePresenter<V>> extends TitleBarActivity<V, T> {
    public WhistleApplication application;
    public WhistleApplication whistleApp;
    /** Holds the screen's content and the loading view. */
    public FrameLayout mainPanel;
    public View rightView;
    private TextView titleView;
    private CloseMySelfReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (WhistleApplication) getApplication();
        whistleApp = application;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout titleBar = new RelativeLayout(this);
        this.titleBar = titleBar;
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        TextView back = new TextView(this);
        back.setText(R.string.back);
        back.setGravity(Gravity.CENTER_VERTICAL);
        back.setPadding(30, 0, 30, 0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.addView(back, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleView = new TextView(this);
        titleView.setTextSize(17);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(titleView, titleParams);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.title_bar_height)));
        mainPanel = new FrameLayout(this);
        root.addView(mainPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        actLoadingView = new WhistleLoadingView(this);
        actLoadingView.setVisibility(View.GONE);
        mainPanel.addView(actLoadingView);
        super.setContentView(root);
        if (shouldCloseByBroadcast()) {
            closeReceiver = new CloseMySelfReceiver(this);
            BroadcastUtils.register(closeReceiver, "com.prirarix.whistle.close_myself");
        }
        showEnterAnimation();
    }

    /** Slides the screen in; screens that start without animation override it. */
    protected void showEnterAnimation() {
        overridePendingTransition(R.anim.act_alpha_in, R.anim.act_no_anim);
    }

    /** Whether the "close_myself" broadcast closes this screen. */
    protected boolean shouldCloseByBroadcast() {
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, mainPanel, false));
    }

    @Override
    public void setContentView(View view) {
        mainPanel.addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (closeReceiver != null) {
            BroadcastUtils.unregister(closeReceiver);
        }
    }

    public void setIphoneTitle(String title) {
        titleView.setText(title);
    }

    public void setIphoneTitle(int title) {
        titleView.setText(title);
    }

    public void hideIphoneTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    public void showToast(String text) {
        MessageToast.createWithText(text, 0).show();
    }
}
