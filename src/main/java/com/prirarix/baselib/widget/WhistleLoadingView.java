/*
 * Shows a loading, empty or failure state over content, chosen by calling setState; each state
 * swaps in one child view. Loading requested through setState appears only after a 500 ms delay
 * posted on the handler. Any other state set before the delay ends removes the pending task, so
 * quick loads never flash the loading view. hide, and setVisibility with anything but VISIBLE,
 * remove the children, make the view GONE and reset the state to -1, meaning no state. Button
 * presses in the empty and failed views are routed through StateClickListener to the public
 * ActionListener.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.R;
import com.prirarix.baselib.util.LogUtils;

/**
 * 当需要正在加载、列表为空、页面存在网络错误等状态时，使用时请务必设置setState方法
 *
 */
public class WhistleLoadingView extends FrameLayout {
    private Context context;
    /**
     * Comes from BaseApplication.getMainHandler(). It runs delayedShowTask, and the same instance
     * is used to remove that task.
     */
    private Handler handler;

    private final static String TAG = WhistleLoadingView.class.getSimpleName();

    /**
     * 加载数据ing
     */
    public static final int STATE_LOADING = 1;

    /**
     * 加载完成，数据为空
     */
    public static final int STATE_EMPTY = 0;

    /**
     * 网络异常
     */
    public static final int STATE_NETWORK_ERROR = 2;

    /**
     * 加载完成，除empty之外
     */
    private static final int STATE_OTHERS = 3;

    /**
     * 服务异常
     */
    public static final int STATE_SERVER_ERROR = 4;

    /**
     *服务器报错
     */
    private static final int STATE_SERVICE_UNAVALIABLE = 5;

    /**
     * 当前状态
     */
    private int state = -1;

    /**
     * 是否正在等待500ms，执行show Loading View操作
     */
    private boolean delayPending = false;

    /**
     * 根据状态，管理UI
     */
    private LoadingView loadingView;
    /**
     * Public and typed as the EmptyStateView interface, but setState casts it to View before
     * adding it, so any replacement must also be a View.
     */
    public EmptyStateView emptyView;
    /**
     * Shared by the network, server and service error states; each of those cases sets the icon,
     * texts and retry listener again before adding it.
     */
    private FailedView failedView;

    /**
     * 控件action回调设置listener事件
     */
    public ActionListener listener;

    /**
     * 控件action回调
     *
     */
    public interface ActionListener {
        /**
         * 加载失败时的点击事件
         */
        void onRetry();

        /**
         * 点击action回调
         */
        void onClick(View v);
    }

    /**
     * Empty ActionListener for callers that need a non-null listener. onClick is final, so
     * subclasses can override only onRetry.
     */
    public static class NoOpListener implements ActionListener {

        @Override
        public void onRetry() {

        }

        @Override
        public final void onClick(View v) {

        }
    }

    /**
     * Network and server errors both use networkErrorIcon; only the service-unavailable state uses
     * serviceErrorIcon.
     */
    private int networkErrorIcon = R.drawable.icon_network_un_connected;
    private int serviceErrorIcon = R.drawable.icon_service_un_connected;

    public WhistleLoadingView(@NonNull Context context) {
        this(context, null);
    }

    public WhistleLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three child views are created once here and reused across state changes.
     * setClickable(true) makes this view consume touches, so they do not reach views behind it
     * while a state is shown.
     */
    public WhistleLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        handler = BaseApplication.getInstance().getMainHandler();

        loadingView = new LoadingView(context);
        emptyView = new EmptyView(context);
        failedView = new FailedView(context);
        setClickable(true);
    }

    public final void setState(int state) {
        // state loading 设定的时候，如果当前状态已经在loading，so ignore 这个动作
        if (state == STATE_LOADING && this.state == STATE_LOADING) {
            LogUtils.debug(TAG, "setState    current state and next is both loading, so ignore this action");
            return;
        }
        // Non-loading states become visible at once; loading leaves visibility unchanged until the
        // delayed task runs.
        if (state != STATE_LOADING) {
            super.setVisibility(View.VISIBLE);
        }
        // 如果当前状态为loading并且这次设置状态不是loading，需要做一次校验，是否在等待500ms执行show loading view的操作
        // 如果在等待，说明这个操作是一个短期行为~~~so cancel show loading view
        if (state != STATE_LOADING && this.state == STATE_LOADING) {
            // Example: setState(STATE_LOADING), then setState(STATE_EMPTY) 200 ms later, removes
            // the task, so the loading view is never added and the empty view appears directly.
            if (delayPending) {
                LogUtils.debug(TAG, "setState    current state is loading, and is waiting for 500ms to run. but the next " +
                        "state is " + state + ", so remove the delayed runnable");
                handler.removeCallbacks(delayedShowTask);
                delayPending = false;
            }
        }
        // The state is stored before the switch. A value with no case, such as -1, makes the view
        // visible but leaves the current children in place.
        this.state = state;
        switch (state) {
            case STATE_EMPTY:
                clearChildViews();
                // A new StateClickListener is attached on each call, so the empty view's button
                // ends in ActionListener.onClick.
                emptyView.setButtonClickListener(new StateClickListener(STATE_EMPTY));
                addView((View) emptyView);
                break;
            case STATE_NETWORK_ERROR:
            case STATE_SERVER_ERROR:
                clearChildViews();
                // Server errors reuse the network-error tag, icon and texts; both lead to onRetry.
                failedView.setOnRetryClickListener(new StateClickListener(STATE_NETWORK_ERROR));
                failedView.setIcon(networkErrorIcon);
                failedView.setMessage(context.getResources().getString(R.string.network_not_available));
                failedView.setButtonText(context.getResources().getString(R.string.retry_again));
                addView(failedView);
                break;
            case STATE_SERVICE_UNAVALIABLE:
                clearChildViews();
                if (failedView == null){
                    failedView = new FailedView(context);
                }
                failedView.setIcon(serviceErrorIcon);
                failedView.setMessage(context.getResources().getString(R.string.service_unavailable_wording));
                failedView.setButtonText(context.getResources().getString(R.string.retry_once));
                failedView.setOnRetryClickListener(new StateClickListener(STATE_SERVICE_UNAVALIABLE));
                addView(failedView);
                break;
            case STATE_LOADING:
                // Loading from setState waits 500 ms, while STATE_OTHERS below adds the loading
                // view immediately.
                showLoading(false);
                break;
            case STATE_OTHERS:
                showLoading(true);
                break;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Making the view visible always adds the loading view at once, and sets state to LOADING
        // only if no state was set; an existing state such as EMPTY is kept even though its child
        // is replaced. Any other value, including INVISIBLE, goes through hide and ends as GONE.
        if (visibility == VISIBLE) {
            if (state == -1) {
                state = STATE_LOADING;
            }
            super.setVisibility(View.VISIBLE);
            showLoading(true);
        } else {
            hide();
        }
    }

    private void clearChildViews() {
        if (getChildCount() > 0) {
            removeAllViews();
        }
    }

    /**
     * With immediately true, adds loadingView. Otherwise it sets delayPending and posts
     * delayedShowTask; setState and hide use that flag to decide whether to remove the task.
     */
    private void showLoading(boolean immediately) {
        clearChildViews();
        if (immediately) {
            addView(loadingView);
        } else {
            delayPending = true;
            handler.postDelayed(delayedShowTask, 500);
        }
    }

    private Runnable delayedShowTask = new Runnable(){
        @Override
        public void run() {
            delayPending = false;
            // This check passes whenever loadingView is non-null; the inner check then adds the
            // loading view only if the state is still LOADING.
            if (getVisibility() != VISIBLE || loadingView != null) {
                if (state == STATE_LOADING) {
                    LogUtils.debug(TAG, "show loading view before 500 ms");
                    // Calls the superclass method to bypass the overridden setVisibility, which
                    // would call showLoading again.
                    WhistleLoadingView.super.setVisibility(View.VISIBLE);
                    View view = loadingView;
                    if (view != null) {
                        ViewParent parent = view.getParent();
                        // Detaching the view from any current parent first avoids the
                        // IllegalStateException that addView throws for a child that already has a
                        // parent.
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(view);
                        }
                    }
                    addView(view);
                }
            }
        }
    };

    public final void hide() {
        // The pending task is removed before the children are cleared, so the loading view cannot
        // be added after the view is hidden. Resetting state to -1 lets the next
        // setState(STATE_LOADING) pass the duplicate-loading check.
        if (delayPending) {
            handler.removeCallbacks(delayedShowTask);
            delayPending = false;
        }
        clearChildViews();
        super.setVisibility(View.GONE);
        this.state = -1;
    }

    /**
     * Holds the state it was created for and maps a press to the ActionListener. Empty calls
     * onClick with the pressed view, the three error states call onRetry, and a null listener
     * means nothing happens.
     */
    private final class StateClickListener extends com.prirarix.baselib.listener.ContinuousClickListener {

        private int action;

        public StateClickListener(int action) {
            this.action = action;
        }

        @Override
        public void onContinuousClick(View v) {
            switch (action) {
                case STATE_EMPTY:
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    break;
                case STATE_NETWORK_ERROR:
                case STATE_SERVER_ERROR:
                case STATE_SERVICE_UNAVALIABLE:
                    if (listener != null) {
                        listener.onRetry();
                    }
                    break;
            }
        }
    }

    /*
    EmptyPageView settings
     */
    public final void setEmptyIcon(@DrawableRes int iconRes) {
        // These setters change the shared emptyView, so they affect the empty state shown now and
        // the next time.
        emptyView.setIcon(iconRes);
    }

    public final void setEmptyText(String text) {
        emptyView.setTitle(text);
    }

    public final void setEmptyTextRes(@StringRes int textRes) {
        emptyView.setTitleRes(textRes);
    }

    public final void setEmptyButtonRes(@StringRes int buttonRes) {
        emptyView.setButtonTextRes(buttonRes);
    }

    /**
     * Only resets the empty view's content. It neither changes state nor adds the view, so
     * setState(STATE_EMPTY) is still needed to show it.
     */
    public final void showEmpty() {
        emptyView.reset();
    }

    /**
     * 加载失败的view不显示
     */
    public final void hideFailedView(){
        // Hides the retryView inside the shared failed view.
        failedView.retryView.setVisibility(GONE);
    }

}
