package com.prirarix.whistle.common.app;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
 * The base of the app's screens: an iPhone-style title bar (a left view, by default back; the
 * title in the middle; an optional right view) above the screen's own content, with a loading
 * view over the content. Screens close on the "close_myself" broadcast, which a forced update
 * sends.
 */
public class IphoneTitleBarActivity<V extends BaseView, T extends BasePresenter<V>> extends TitleBarActivity<V, T> {
    public WhistleApplication application;
    public WhistleApplication whistleApp;
    public Context context;
    /** Holds the screen's content and the loading view. */
    public RelativeLayout mainPanel;
    public View rightView;
    private LinearLayout root;
    private TextView titleView;
    private View centerView;
    private View divider;
    private CloseMySelfReceiver closeReceiver;
    private boolean hideIMEWithoutEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (WhistleApplication) getApplication();
        whistleApp = application;
        context = this;
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout bar = new RelativeLayout(this);
        titleBar = bar;
        bar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleView = new TextView(this);
        titleView.setTextSize(17);
        titleView.setSingleLine(true);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.addView(titleView, titleParams);
        divider = new View(this);
        divider.setBackgroundColor(getResources().getColor(R.color.text_color_bb));
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bar.addView(divider, dividerParams);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.title_bar_height)));
        mainPanel = new RelativeLayout(this);
        root.addView(mainPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        actLoadingView = new WhistleLoadingView(this);
        actLoadingView.setVisibility(View.GONE);
        mainPanel.addView(actLoadingView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(root);
        View left = createLeftView();
        if (left != null) {
            bar.addView(left, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        rightView = createRightView();
        if (rightView != null) {
            RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bar.addView(rightView, rightParams);
        }
        if (shouldCloseByBroadcast()) {
            closeReceiver = new CloseMySelfReceiver(this);
            BroadcastUtils.register(closeReceiver, "com.prirarix.whistle.close_myself");
        }
        showEnterAnimation();
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, mainPanel, false));
    }

    @Override
    public void setContentView(View view) {
        mainPanel.addView(view, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (closeReceiver != null) {
            BroadcastUtils.unregister(closeReceiver);
        }
    }

    /** Slides the screen in; screens that start without animation override it. */
    protected void showEnterAnimation() {
        overridePendingTransition(getAnimType() == 1 ? R.anim.act_bottom_in : R.anim.act_alpha_in, R.anim.act_no_anim);
    }

    /** Whether the "close_myself" broadcast closes this screen. */
    protected boolean shouldCloseByBroadcast() {
        return true;
    }

    /** The title bar's left view; none unless a screen asks for one (most ask for back). */
    protected View createLeftView() {
        return null;
    }

    /** The title bar's right view, or null for none. */
    protected View createRightView() {
        return null;
    }

    /** A "back" text that closes the screen. */
    protected TextView generateDefaultLeftView() {
        TextView back = generateTextView(R.string.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return back;
    }

    /** A text for the right of the title bar; the screen sets what it does. */
    protected TextView generateTextRightView(int textRes) {
        return generateTextView(textRes);
    }

    protected TextView generateTextRightView(String text) {
        return generateTextView(text);
    }

    /** A text for the left of the title bar; the screen sets what it does. */
    protected TextView generateTextLeftView(int textRes) {
        return generateTextView(textRes);
    }

    protected TextView generateTextLeftView(String text) {
        return generateTextView(text);
    }

    private TextView generateTextView(int textRes) {
        return generateTextView(getString(textRes));
    }

    private TextView generateTextView(CharSequence textValue) {
        TextView text = new TextView(this);
        text.setText(textValue);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setPadding(30, 0, 30, 0);
        return text;
    }

    @SuppressWarnings("unchecked")
    public <E extends View> E $(int id) {
        return (E) findViewById(id);
    }

    /** The root of the screen: the title bar and the content below it. */
    public View getToppestView() {
        return root;
    }

    public View getIphoneTitleView() {
        return titleBar;
    }

    public void setIphoneTitle(String title) {
        titleView.setText(title);
    }

    public void setIphoneTitle(int title) {
        titleView.setText(title);
    }

    /** Shows the view in the middle of the title bar in place of the title text. */
    public void setTitleCenterView(View view) {
        titleView.setVisibility(View.GONE);
        if (centerView != null) {
            ((RelativeLayout) titleBar).removeView(centerView);
        }
        centerView = view;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout) titleBar).addView(view, params);
    }

    public void hideIphoneTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    /** The line under the title bar. */
    public View getTitleBarDivider() {
        return divider;
    }

    public void hideTitleDivider() {
        divider.setVisibility(View.GONE);
    }

    public void setTitleBgColor(int color) {
        titleBar.setBackgroundColor(color);
    }

    public void setTitleNameColor(int colorRes) {
        titleView.setTextColor(getResources().getColor(colorRes));
    }

    /** Lets the content fill the screen, with the title bar floating over its top. */
    public void fullScreenContent() {
        root.removeView(titleBar);
        mainPanel.addView(titleBar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.title_bar_height)));
    }

    public WhistleLoadingView getAnanLoadingView() {
        return actLoadingView;
    }

    /** The kind of enter animation the screen asks for: 0 fades in, 1 slides up from the bottom. */
    protected int getAnimType() {
        return 0;
    }

    /** With true, a touch outside the focused text field hides the soft keyboard. */
    public void setHideIMEWithoutEt(boolean hide) {
        hideIMEWithoutEt = hide;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View focus = getCurrentFocus();
        if (hideIMEWithoutEt && event.getAction() == MotionEvent.ACTION_DOWN && focus instanceof EditText) {
            Rect rect = new Rect();
            focus.getGlobalVisibleRect(rect);
            if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void setLoadingViewListener(WhistleLoadingView.ActionListener listener) {
        actLoadingView.listener = listener;
    }

    public void showToast(String text) {
        MessageToast.createWithText(text, 0).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }
}
