/*
 * Runs a screen where the user picks and arranges their collected apps in a grid, then saves or
 * abandons the change. onCreate builds the adapter over an empty list and calls loadAppList, which
 * asks the AppListPresenter to fetch. The presenter answers through showApps, which fills the
 * adapter and enables Save. Taps on type-0 items go to the presenter's add or remove calls, and
 * drags are handled by AppItemTouchCallback. The Cancel button and Back both ask the presenter
 * whether the list changed and confirm before leaving.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.view.BasePresenter;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.history.PreferenceUtils;
import com.prirarix.whistle.common.utils.GuideDialogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter.OnItemClickListener;
import com.prirarix.whistle.module.appcenter.presenter.AppListPresenter;
import com.prirarix.whistle.module.appcenter.utils.AppItemTouchCallback;
import com.prirarix.whistle.module.appcenter.utils.AppManageAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyAppManageActivity extends IphoneTitleBarActivity implements AppListView {
    private final String className = MyAppManageActivity.class.getSimpleName();

    /**
     * Package-private so the anonymous listeners and span lookup can read it; showApps swaps its
     * list, and every position lookup goes through getAppList().
     */
    AppManageAdapter adapter;
    private View rightView;

    @Override
    public BasePresenter initPresenter() {
        // Every use of mPresenter below casts it to AppListPresenter, which matches the type built
        // here.
        return new AppListPresenter<AppListView>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The guide dialog appears only while this preference flag is false, and the same key is
        // handed to the dialog helper.
        if (!PreferenceUtils.getBoolean("key_my_app_manage_guide_flag_6.7.0", false)) {
            GuideDialogUtils.showGuideDialog(this, R.layout.dialog_layout_my_app_manage_guide, "key_my_app_manage_guide_flag_6.7.0");
        }

        setContentView(R.layout.activity_my_app_manage_layout);
        setIphoneTitle(R.string.manage);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        adapter = new AppManageAdapter(this, new ArrayList<AppBean>());
        // Four columns: with the lookup below, types 0 and 5 fill one cell and other types fill
        // the whole row, so a list [type 1, 0, 0, 0, 0, 0] gives one full-width row, then four
        // icons, then the fifth icon on a new row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // This reads the adapter's current list, so positions must come from that list as
                // set by showApps.
                switch (adapter.getAppList().get(position).getItemType()) {
                    case 0:
                    case 5:
                        return 1;
                    default:
                        return 4;
                }
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }

            @Override
            public void onItemClick(int position) {
                AppBean entity = adapter.getAppList().get(position);
                // Only type-0 items react to a tap; each tap flips collection state through the
                // presenter, based on isCollection().
                if (entity.getItemType() == 0) {
                    if (entity.isCollection()) {
                        ((AppListPresenter) mPresenter).removeCollectedApp(entity);
                    } else {
                        ((AppListPresenter) mPresenter).addCollectedApp(entity);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridLayoutManager);
        // 条目动画时长设为0
        recyclerView.getItemAnimator().setChangeDuration(0);
        // Lets items be dragged in the grid, with the move logic held in AppItemTouchCallback.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new AppItemTouchCallback());
        itemTouchHelper.attachToRecyclerView(recyclerView);

        setLoadingViewListener(new WhistleLoadingView.NoOpListener() {
            @Override
            public void onRetry() {
                // Retry passes true to checkNetwork, while loadAppList uses isNetworkAvailable, so
                // a retry can give the user feedback before the normal check.
                if (WhistleUtils.checkNetwork(MyAppManageActivity.this, true)) {
                    MyAppManageActivity.this.loadAppList();
                }
            }
        });

        loadAppList();
    }

    /**
     * With no network it sets loading state 4 and sends no request; otherwise it sets state 1 and
     * lets the presenter fetch, passing the loading view along.
     */
    final void loadAppList() {
        if (!WhistleUtils.isNetworkAvailable(this)) {
            setLoadingViewState(4);
            return;
        }
        setLoadingViewState(1);
        ((AppListPresenter) mPresenter).loadDataFromServer(actLoadingView);
    }

    @Override
    protected View createLeftView() {
        View leftView = generateTextLeftView(R.string.core_abort);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same change check as onBackPressed, so the Cancel button and Back
                // behave alike.
                if (((AppListPresenter) mPresenter).isAppListChanged(adapter.getAppList())) {
                    confirmAbandon();
                } else {
                    finish();
                }
            }
        });
        return leftView;
    }

    @Override
    protected View createRightView() {
        rightView = generateTextRightView(R.string.save);
        // Disabled until showApps enables it, so saving cannot start before a list has loaded.
        rightView.setEnabled(false);
        rightView.setOnClickListener(new ContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                ((AppListPresenter) mPresenter).saveApps(MyAppManageActivity.this);
            }
        });

        return rightView;
    }

    @Override
    public final void showMessage(String msg) {
        showToast(msg);
    }

    private void confirmAbandon() {
        // Only the confirm button's listener finishes the page; the cancel button has a null
        // listener, so the user stays with their edits.
        WhistleUtils.showConfirmDialog(this, getString(R.string.tips), getString(R.string.are_you_sure_to_abandon_the_change),
                getString(R.string.ok), getString(R.string.core_abort), false, new ContinuousClickListener(500) {
                    @Override
                    public void onContinuousClick(View v) {
                        finish();
                    }
                }, null, 0);
    }

    @Override
    public final void showApps(List<AppBean> appList) {
        // The new list is set before notifyDataSetChanged so the span lookup and click handler
        // read the same positions; rightView is the view created in createRightView.
        adapter.setAppList(appList);
        dismissLoadingView();
        rightView.setEnabled(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Closes the page directly, with no change check.
     */
    public final void exitPage() {
        finish();
    }

    @Override
    public void finishOnBack() {
        // Routed through onBackPressed so the unsaved-change prompt also applies here.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (((AppListPresenter) mPresenter).isAppListChanged(adapter.getAppList())) {
            confirmAbandon();
        } else {
            super.onBackPressed();
        }
    }
}
