/*
 * Lists the user's business apps in a four-column grid under a title header, loaded from the
 * server, and opens each app when its cell is tapped. The businessApps list is the same instance
 * the inner SimpleRecyclerAdapter displays, so every update clears and refills it and then
 * notifies the HeaderWrapperAdapter rather than replacing it. The Manage button sends the list to
 * BusinessAppManageActivity with request code 1550, and onActivityResult copies the returned list
 * back. loadBusinessApps drives the loading view: initial load, retry and the empty case all pass
 * through it.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.BusinessAppBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.listener.AppClickListener;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.adapter.DragViewHolder;
import com.prirarix.whistle.common.utils.recycler.adapter.SimpleRecyclerAdapter;
import com.prirarix.whistle.common.utils.recycler.wrapper.HeaderWrapperAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 我的应用业务系统二级页面
 *
 */
public class MyBusinessActivity extends SwipeBackActivity {

    private RecyclerView businessRecycler = null;
    private HeaderWrapperAdapter businessAdapter = null;  // 包装一层header
    /**
     * Shared with the inner adapter, so it must be modified in place; replacing the reference
     * would leave the grid showing the old list.
     */
    private List<BusinessAppBean> businessApps = new ArrayList<>();
    private View manageView;
    /**
     * Default title, used unless the "title_name" extra is non-empty; the chosen title goes to
     * both the title bar and the list header.
     */
    private String pageTitle = "业务系统";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_business_layout);

        String title_name = getIntent().getStringExtra("title_name");
        if (!TextUtils.isEmpty(title_name)) {
            pageTitle = title_name;
        }

        setIphoneTitle(pageTitle);

        businessRecycler = (RecyclerView) findViewById(R.id.rv_business_app);
        businessRecycler.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        // Only retry does anything: it reloads with the network check flag set to true, while the
        // listener's onClick is left empty.
        setLoadingViewListener(new WhistleLoadingView.ActionListener() {
            @Override
            public void onRetry() {
                loadBusinessApps(true);
            }

            @Override
            public void onClick(View view) {

            }
        });

        // The inner adapter binds each item's name and icon and hides the dot; the wrapper adds
        // the header row above it.
        businessAdapter = new HeaderWrapperAdapter(
                new SimpleRecyclerAdapter<BusinessAppBean>(this, R.layout.item_my_service, businessApps) {
            @Override
            protected void convert(DragViewHolder holder, BusinessAppBean item, int position) {
                holder.setText(R.id.name, item.getName());
                holder.setVisible(R.id.iv_item_my_service_dot, false);
                holder.loadImage(R.id.head, item.getIcon_uri());

                // A new AppClickListener is built on every bind, from the item converted to an
                // AppBean, so a tap always opens the item now shown at that position.
                AppClickListener appListener = new AppClickListener(MyBusinessActivity.this, WhistleUtils.toAppBean(item));
                holder.setOnClickListener(R.id.container, appListener);
            }
        });

        // 添加header
        businessAdapter.addHeaderView(generateHeaderView(pageTitle));

        businessRecycler.setAdapter(businessAdapter);

        // The first load passes false to checkNetwork. Retry passes true.
        loadBusinessApps(false);
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        manageView = generateTextRightView(getString(R.string.manage));

        manageView.setOnClickListener(new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View view) {
                // The list is sent as a Serializable inside the bundle "list_business_bundle"
                // under "business_app_list"; the cast holds because the field is an ArrayList.
                Intent intent = new Intent(MyBusinessActivity.this, BusinessAppManageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("business_app_list", (Serializable) businessApps);
                intent.putExtra("list_business_bundle", bundle);
                // Request code 1550 must match the check in onActivityResult, or the edited list
                // is never read back.
                startActivityForResult(intent, 1550);
            }
        });

        // Enabled only when apps are already loaded; the success callback re-checks this after
        // each load.
        manageView.setEnabled(!CollectionUtils.isEmpty(businessApps));
        return manageView;
    }

    /*
     * title --- header
     */
    private View generateHeaderView(String title) {
        // The header is built in code: 18dp bold gray text on white, with 16dp side padding and
        // 12dp top padding.
        TextView titleView = new TextView(this);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setPadding(DensityUtils.dp2px(this, 16), DensityUtils.dp2px(this, 12),
                DensityUtils.dp2px(this, 16), 0);
        titleView.setTextColor(0xFF666666);
        titleView.setBackgroundColor(0xFFFFFFFF);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));  // 粗体
        titleView.setIncludeFontPadding(false);
        titleView.setText(title);

        return titleView;
    }

    /**
     * If checkNetwork fails, state 4 is shown only when nothing is listed yet, so a later failed
     * retry keeps the apps already on screen; otherwise it sets state 1 and requests the list.
     */
    final void loadBusinessApps(boolean checkNetwork) {
        if (!WhistleUtils.checkNetwork(this, checkNetwork)) {
            if (CollectionUtils.isEmpty(businessApps)) {
                setLoadingViewState(4);
            }
            return;
        }
        setLoadingViewState(1);

        ApiClient.getInstance().getBusinessAppList(new HttpCallback(actLoadingView) {
            @Override
            public void onSuccess(HttpResponse2 response) {
                DataObject dataObject = (DataObject) response.data;
                // The list is handled only when the DataObject reports OK; in every case except an
                // empty list, control reaches super.onSuccess.
                if (dataObject.isOk()) {
                    Collection<BusinessAppBean> data = (Collection<BusinessAppBean>) dataObject.getData();
                    // Copies the returned collection, and a null collection becomes an empty list,
                    // so the emptiness check below covers both.
                    List<BusinessAppBean> list = data == null ? new ArrayList<BusinessAppBean>() : new ArrayList<>(data);
                    // An empty result shows the empty icon and text with state 0 and returns
                    // before super.onSuccess, leaving businessApps and the Manage button as they
                    // were.
                    if (CollectionUtils.isEmpty(list)) {
                        loadingView.setEmptyIcon(R.drawable.icon_app_or_file_empty);
                        loadingView.setEmptyTextRes(R.string.content_is_null);
                        MyBusinessActivity.this.setLoadingViewState(0);
                        return;
                    }
                    // Clear and addAll keep the same list instance that the inner adapter holds.
                    businessApps.clear();
                    businessApps.addAll(list);

                    businessAdapter.notifyDataSetChanged();

                    // 通过list大小控制编辑可用与否
                    manageView.setEnabled(!CollectionUtils.isEmpty(businessApps));
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(HttpResponse2 response) {
                // Shows the server's message as a toast before the base failure handling.
                String errMsg = ((DataObject) response.data).getMsg();
                MessageToast.showText(errMsg);
                super.onFailure(response);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request 1550 is read; the list comes from "business_result_list"
        // in the "business_bundle" bundle.
        if (resultCode == Activity.RESULT_OK && requestCode == 1550) {
            Bundle bundle = data.getBundleExtra("business_bundle");
            List<BusinessAppBean> results = (List<BusinessAppBean>) bundle.getSerializable("business_result_list");
            // A null or empty result leaves the current list unchanged rather than clearing the
            // grid.
            if (!CollectionUtils.isEmpty(results)) {
                businessApps.clear();
                businessApps.addAll(results);

                businessAdapter.notifyDataSetChanged();
            }
        }
    }

}
