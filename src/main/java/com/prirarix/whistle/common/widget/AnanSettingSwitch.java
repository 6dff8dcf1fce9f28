package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * The on/off switch of a settings row; each change of its state is passed to
 * {@link #onSettingChangeListener}.
 */
public class AnanSettingSwitch extends Switch implements CompoundButton.OnCheckedChangeListener {

    /** Told of every change of the state. */
    public interface OnSettingChangeListener {
        void onChanged(AnanSettingSwitch view, boolean state);
    }

    public OnSettingChangeListener onSettingChangeListener;

    public AnanSettingSwitch(Context context) {
        this(context, null);
    }

    public AnanSettingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (onSettingChangeListener != null) {
            onSettingChangeListener.onChanged(this, isChecked);
        }
    }
}
