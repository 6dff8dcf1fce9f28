package com.prirarix.baselib.widget;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;

/**
 * 空态页面自由选择实现方式
 *
 */
public interface EmptyStateView {
    /**
     * 设置状态图标
     * @param iconRes 空态符号
     */
    void setIcon(@DrawableRes int iconRes);

    /**
     * @param title 提示文本
     */
    void setTitle(String title);

    /**
     * 设置按钮点击监听
     */
    void setButtonClickListener(View.OnClickListener listener);

    /**
     * 设置提示文本
     * @param titleRes 提示文本id
     */
    void setTitleRes(@StringRes int titleRes);

    /**
     * 设置提示按钮文本
     */
    void setButtonText(String text);

    /**
     * 设置提示按钮文本
     *
     * @param textRes 提示按钮文本id
     */
    void setButtonTextRes(@StringRes int textRes);


    /**
     * Implementations must also be Views, because WhistleLoadingView casts to View when adding
     * one. WhistleLoadingView.showEmpty calls this method.
     */
    void reset();
}
