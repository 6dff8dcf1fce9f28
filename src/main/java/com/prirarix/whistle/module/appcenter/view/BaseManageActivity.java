/*
 * Supplies a cancel/save title bar for editing screens. Subclasses override onSave to handle the
 * save button, and hasChanges to decide whether cancelling needs a confirmation dialog.
 * setBackEnabled locks back press and both buttons, for example while a save request runs.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.view.View;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.utils.WhistleUtils;

public class BaseManageActivity extends IphoneTitleBarActivity {

    protected View cancelView;
    protected View saveView;
    protected boolean backEnabled = true;

    @Override
    protected View createLeftView() {
        cancelView = generateTextLeftView(getString(R.string.cancel));
        cancelView.setOnClickListener(new ContinuousClickListener(333) {
            @Override
            public void onContinuousClick(View v) {
                // With unsaved changes, cancel asks for confirmation first and finishes only on
                // OK.
                if (hasChanges()) {
                    WhistleUtils.showConfirmDialog(BaseManageActivity.this, getString(R.string.tips), getString(R.string.are_you_sure_to_abandon_the_change), getString(R.string.ok), getString(R.string.cancel), false, new ContinuousClickListener(500) {
                        @Override
                        public void onContinuousClick(View view) {
                            finish();
                        }
                    }, null, 0);
                } else {
                    finish();
                }
            }
        });
        return cancelView;
    }

    @Override
    protected View createRightView() {
        saveView = generateTextRightView(getString(R.string.save));
        saveView.setOnClickListener(new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View view) {
                onSave();
            }
        });
        return saveView;
    }

    protected void onSave() {

    }

    /**
     * The default reports no changes, so cancel finishes at once unless a subclass overrides this.
     */
    protected boolean hasChanges() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    /**
     * createLeftView and createRightView must have run first, since this touches cancelView and
     * saveView.
     */
    protected final void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
        cancelView.setEnabled(backEnabled);
        saveView.setEnabled(backEnabled);
    }
}
