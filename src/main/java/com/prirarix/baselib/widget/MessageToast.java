/*
 * Shows short text toasts centred near the bottom through one shared MessageToast, built from the
 * application context when the class loads. Every static helper sets text and duration on that
 * single instance and then returns or shows it. Rapid calls therefore update one toast instead of
 * queuing many, and the last text set wins. The text is kept in a field so show can skip null or
 * empty messages.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.R;

/**
 * 底部提示的toast
 * 单例模式防止多个message toast积累，ui显示数量跟触发数量不同
 */

public final class MessageToast extends Toast {

    /**
     * Copy of the shown text; show uses it to decide whether anything is displayed.
     */
    private CharSequence text;
    private TextView textView = null;

    public MessageToast(Context context) {
        super(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.poast,null);
        textView = (TextView) layout.findViewById(R.id.text);
        setView(layout);
        // The offset is 92dp above the bottom, converted with the display density; at density 3
        // that is 276px.
        setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,(int)(context.getResources().getDisplayMetrics().density*92));
    }

    /**
     * Created in the static initializer, so BaseApplication.getInstance() must already return a
     * context when this class is first used.
     */
    private static MessageToast sInstance = new MessageToast(BaseApplication.getInstance());

    /**
     * 通过res id创建一个toast
     * @param context 上下文
     * @param resId 资源id
     * @param duration 显示时长 {@link #LENGTH_LONG}, {@link #LENGTH_SHORT}
     */
    public static MessageToast createWithResId(Context context, int resId, int duration) {
        // The passed context is used only to resolve the string; the shared instance keeps the
        // application context.
        return createWithText(context.getString(resId), duration);
    }


    /**
     * 通过文本创建一个toast
     * @param text 文本
     * @param duration 显示时长
     */
    public static MessageToast createWithText(CharSequence text, int duration) {
        // Changes the shared instance, so a toast another caller obtained earlier now carries this
        // text and duration too.
        sInstance.setText(text);
        sInstance.setDuration(duration);
        return sInstance;
    }

    /**
     * 显示toast,如果文本是空的，直接返回
     */
    @Override
    public final void show() {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        super.show();
    }

    public static void showNetworkUnavailable(Context context) {
       MessageToast.createWithResId(context,R.string.network_Unavailable,Toast.LENGTH_SHORT).show();
    }


    @Override
    public final void setText(CharSequence s) {
        text = s;
        textView.setText(s);
    }

    @Override
    public final void setText(int resId) {
        // Resolves the resource with the layout's context and routes through setText(CharSequence)
        // so the text field stays in step with the view.
        setText(textView.getContext().getText(resId));
    }

    /**
     * 显示纯文本提示信息
     * @param string 提示内容
     */
    public static void showText(String string) {
        MessageToast.createWithText(string, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示资源id提示信息
     * @param resId 资源id
     */
    public static void showResId(Context context,int resId) {
        MessageToast.createWithResId(context, resId, Toast.LENGTH_SHORT).show();
    }

}
