package com.prirarix.whistle.module.contact.view;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;

/**
 * The contacts as a screen of its own (from the "mine" menu, or to pick whom a message goes to:
 * extras start_for, is_for_reply, im_message, app_id/app_name/app_url/app_icon_url).
 */
public class ContactsActivity extends IphoneTitleBarActivity {
    private ContactsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(R.string.contacts);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        fragment = new ContactsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
