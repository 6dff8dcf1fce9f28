package com.prirarix.whistle.common.widget.span;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.prirarix.baselib.util.EventBusUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.SpanActionBean;

/**
 * A tappable line of a robot message in the theme colour; a tap posts its action on the event bus,
 * where the robot chat handles it.
 */
public class ActionClickableSpan extends ClickableSpan {
    private final Context context;
    private final SpanActionBean action;

    public ActionClickableSpan(Context context, SpanActionBean action) {
        this.context = context;
        this.action = action;
    }

    @Override
    public void onClick(@NonNull View widget) {
        EventBusUtils.getDefault().post(action);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(context.getResources().getColor(R.color.app_theme_color));
        ds.setUnderlineText(false);
    }
}
