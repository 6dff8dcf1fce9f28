/*
 * Retry hook for the member picker's loading view: onRetry calls loadMembers directly, without a
 * network check, and onClick does nothing.
 */
package com.prirarix.whistle.module.chat.view;

import android.view.View;

import com.prirarix.baselib.widget.WhistleLoadingView;

final class PickAtUserActivity$5 implements WhistleLoadingView.ActionListener {
    final PickAtUserActivity activity;

    PickAtUserActivity$5(PickAtUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
    }

    @Override
    public final void onRetry() {
        this.activity.loadMembers();
    }
}
