package com.prirarix.whistle.module.qrcode.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;

/**
 * Shows the text of a scanned code that the app does not open itself (the "result" extra), so the
 * user can read and copy it.
 */
public class DecodeResultActivity extends IphoneTitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(R.string.decode_result);
        TextView resultView = new TextView(this);
        int padding = getResources().getDimensionPixelSize(R.dimen.title_bar_height) / 3;
        resultView.setPadding(padding, padding, padding, padding);
        resultView.setTextSize(16);
        resultView.setTextIsSelectable(true);
        resultView.setText(getIntent().getStringExtra("result"));
        setContentView(resultView);
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }
}
