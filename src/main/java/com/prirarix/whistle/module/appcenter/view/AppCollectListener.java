/*
 * Handles taps on the add button of an app row, building on AppItemClickListener, which receives
 * the bean, context and app manager. It reaches the fragment and its activity through the adapter
 * for every UI effect. showDialog puts the activity into loading state 1, but only when the
 * network check passes. After the base toggle, toggleCollection syncs the button and toast with
 * the bean's collection flag. onRequestFailed shows either a permission dialog or the server
 * message. Both toggleCollection and onRequestFailed end by dismissing the activity's loading
 * view.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.listener.AppItemClickListener;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.AppDialogUtils;

final class AppCollectListener extends AppItemClickListener {
    /**
     * The Adapter.
     */
    final AppListAdapter adapter;

    /**
     * Instantiates a new App collect listener.
     *
     * @param adapter    the adapter
     * @param bean       the bean
     * @param context    the context
     * @param appManager the app manager
     */
    AppCollectListener(AppListAdapter adapter, AppBean bean, Context context, NativeAppManager appManager) {
        super(bean, context, appManager);
        this.adapter = adapter;
    }

    @Override
    public final void showDialog() {
        // When the network check fails, no loading state is set here.
        if (WhistleUtils.checkNetwork(adapter.fragment.context, true)) {
            adapter.fragment.activity.setLoadingViewState(1);
        }
    }

    @Override
    public final void toggleCollection() {
        // The bean's collection flag is read only after the base toggle returns, so whatever value
        // that call leaves in the bean decides the selected state, the label and the toast below.
        super.toggleCollection();
        // The inherited view is cast to TextView on the next line, so this listener must be
        // attached to a TextView, as the adapter does with app_add_icon.
        view.setSelected(appBean.isCollection());
        ((TextView) view).setText(appBean.isCollection() ? adapter.fragment.app.getResources().getString(R.string.core_app_added) : adapter.fragment.app.getResources().getString(R.string.core_app_add));
        // A collected bean gets the add message and an uncollected one gets the cancel message.
        int id = appBean.isCollection() ? R.string.add_succeed : R.string.cancel_succeed;
        MessageToast.createWithResId(adapter.fragment.context, id, 0).show();
        adapter.fragment.activity.dismissLoadingView();
    }


    @Override
    public final void onRequestFailed(DataObject<Object> dataObject) {
        super.onRequestFailed(dataObject);

        // Status 60082 opens the permission dialog for this app id with no click listener. Any
        // other status shows the server's message as a toast.
        if (dataObject.getStatus() == 60082) {
            AppDialogUtils.showAppPermissionDialog((Context) adapter.fragment.activity, appBean.getApp_id(), (View.OnClickListener) null);
        } else {
            MessageToast.createWithText(dataObject.getMsg(), 0).show();
        }
        // The loading view is dismissed on both branches, so a failed request never leaves it
        // showing.
        adapter.fragment.activity.dismissLoadingView();
    }
}
