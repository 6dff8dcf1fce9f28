/*
 * Callback for the save request sent by AppListPresenter.saveApps. On success it shows the saved
 * message, closes the screen through the view and broadcasts the service-manager edit action so
 * that receivers of that action learn of the change. Failure is left entirely to the base
 * HttpCallback.
 */
package com.prirarix.whistle.module.appcenter.presenter;

import android.content.Context;

import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.module.appcenter.view.AppListView;

public final class AppListPresenter$3 extends HttpCallback {
    final AppListPresenter presenter;
    final Context context;

    public AppListPresenter$3(final AppListPresenter presenter, final Context context) {
        this.presenter = presenter;
        this.context = context;
    }

    @Override
    public final void onSuccess(final HttpResponse2 httpResponse2) {
        super.onSuccess(httpResponse2);
        ((AppListView) this.presenter.view).showMessage(this.context.getResources().getString(R.string.successfully_save));
        ((AppListView) this.presenter.view).finish();
        BroadcastUtils.send("com.prirarix.whistle.action_receive_service_manager_edit");
    }

    @Override
    public final void onFailure(final HttpResponse2 httpResponse2) {
        super.onFailure(httpResponse2);
    }
}
