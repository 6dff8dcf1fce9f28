package com.prirarix.whistle.module.welcome.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.prirarix.whistle.R;
import com.prirarix.whistle.module.login.view.LoginActivity;

/**
 * The guide shown before the first sign-in: one page whose button goes on to the login screen,
 * with what the start screen passed on.
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button start = new Button(this);
        start.setText(R.string.guide_start);
        start.setGravity(Gravity.CENTER);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getIntent());
                intent.setClass(GuideActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        setContentView(start);
    }
}
