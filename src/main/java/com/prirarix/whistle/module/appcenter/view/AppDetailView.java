package com.prirarix.whistle.module.appcenter.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prirarix.baselib.image.ImageLoader2;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.listener.AppClickListener;
import com.prirarix.whistle.common.listener.RecommendCollectClickListener;
import com.prirarix.whistle.common.utils.AppDialogUtils;
import com.prirarix.whistle.common.utils.Constants;

/**
 * The detail page of AppDetailActivity: the app's icon, name, category, popularity, rating and
 * introduction (m=app&a=detail for the screen's "app_id"), a button that collects or uncollects
 * it (for an app the school recommends: takes off or restores the recommendation) and one that
 * opens it. An app that is disabled (status 60082) closes the screen.
 */
public class AppDetailView extends Fragment {
    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_app_detail, container, false);
        loadData(true);
        return root;
    }

    /** Loads the app's detail; with showLoading the screen's loading view shows meanwhile. */
    public void loadData(boolean showLoading) {
        final AppDetailActivity activity = (AppDetailActivity) getActivity();
        if (activity == null || root == null) {
            return;
        }
        if (showLoading) {
            activity.setLoadingViewState(1);
        }
        ApiClient.getInstance().getAppDetail(activity.appId, activity.fromSysMsg ? "1" : "0", new ResponseCallback<DataObject<AppBean>>() {
            @Override
            public void onResponse(HttpResponse2<DataObject<AppBean>> response) {
                // The screen may have been left while the request was on its way.
                if (!isAdded()) {
                    return;
                }
                DataObject<AppBean> result = response.data;
                if (result.isOk()) {
                    activity.dismissLoadingView();
                    showApp(result.getData());
                } else if (result.getStatus() == 60082) {
                    activity.dismissLoadingView();
                    AppDialogUtils.showAppPermissionDialog(activity, activity.appId, new ContinuousClickListener() {
                        @Override
                        public void onContinuousClick(View v) {
                            activity.finish();
                        }
                    });
                } else {
                    activity.setLoadingViewState(2);
                }
            }
        });
    }

    private void showApp(final AppBean app) {
        ImageLoader2.displayImage(getActivity(), app.getIcon(), (ImageView) root.findViewById(R.id.app_icon));
        ((TextView) root.findViewById(R.id.app_name)).setText(app.getApp_name());
        ((TextView) root.findViewById(R.id.app_category)).setText(Constants.getAppCategoryName(getActivity(), app.getCategory()));
        ((TextView) root.findViewById(R.id.app_top)).setText(getString(R.string.popularity) + " " + app.getAppPopularity());
        ((TextView) root.findViewById(R.id.app_describe)).setText(app.getDescribe());
        if (app.getScore() != null) {
            ((RatingBar) root.findViewById(R.id.service_rating)).setRating(app.getScore().getAverage());
        }
        // A recommended app's icon stands for its recommendation, any other app's for its collection.
        ImageView collect = (ImageView) root.findViewById(R.id.app_add_icon);
        collect.setSelected(app.isRecommend() ? !app.getIsCanelRecomend() : app.isCollection());
        AppDetailActivity activity = (AppDetailActivity) getActivity();
        collect.setOnClickListener(new RecommendCollectClickListener(activity, app, activity.application.nativeAppManager, this, null, null));
        root.findViewById(R.id.app_open).setOnClickListener(new AppClickListener(getActivity(), app));
        activity.showSubscribeIcon(app);
    }

    /** The app was disabled (status 60082 on collecting it): the screen closes. */
    public void onCollectAppInvalid() {
        getActivity().finish();
    }

    /** The app was disabled (status 60082 on subscribing to it): the screen closes. */
    public void onSubscribeAppInvalid() {
        getActivity().finish();
    }
}
