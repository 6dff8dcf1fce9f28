/*
 * Lets the user reorder business-system apps handed in through the intent, in a four-column drag
 * grid under a header. It sits on the cancel/save bar from BaseManageActivity. A copy of the
 * incoming order backs hasChanges, so cancelling after a drag asks for confirmation. Saving posts
 * the ids in grid order while back press and the buttons are locked. On success it broadcasts the
 * change, returns the new list as the activity result and finishes. On failure it toasts the
 * message and unlocks.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.BusinessAppBean;
import com.prirarix.whistle.common.history.PreferenceUtils;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.utils.GuideDialogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.adapter.DragViewHolder;
import com.prirarix.whistle.common.utils.recycler.ItemTouchCallback.ItemMoveListener;
import com.prirarix.whistle.common.utils.recycler.adapter.SimpleRecyclerAdapter;
import com.prirarix.whistle.common.utils.recycler.touch.DragItemTouchHelper;
import com.prirarix.whistle.common.utils.recycler.wrapper.HeaderWrapperAdapter;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BusinessAppManageActivity extends BaseManageActivity {

    private RecyclerView dragRecyclerView;
    private SimpleRecyclerAdapter dragAdapter;
    private HeaderWrapperAdapter headerAdapter;

    private List<BusinessAppBean> businessApps = new ArrayList<>();
    /**
     * A snapshot of the incoming order, kept so hasChanges can compare against it.
     */
    private List<BusinessAppBean> originalApps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The guide dialog is shown only while the preference flag is false; the same key is
        // passed to the dialog helper.
        if (!PreferenceUtils.getBoolean("key_my_business_manage_guide_flag", false)) {
            GuideDialogUtils.showGuideDialog(this, R.layout.dialog_layout_my_business_manage_guide,
                    "key_my_business_manage_guide_flag");
        }

        setContentView(R.layout.activity_service_manage_layout);
        setIphoneTitle(getString(R.string.manage));

        dragRecyclerView = (RecyclerView) findViewById(R.id.rv_service_drag);
        dragRecyclerView.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        DragItemTouchHelper itemTouchHelper = new DragItemTouchHelper(dragCallback);
        itemTouchHelper.enableDrag();
        itemTouchHelper.attachToRecyclerView(dragRecyclerView);
        dragAdapter = new SimpleRecyclerAdapter<BusinessAppBean>(this, R.layout.item_business_manage_drag_view, businessApps) {
            @Override
            protected void convert(DragViewHolder holder, final BusinessAppBean item, int position) {
                holder.setText(R.id.service_name, item.getName());
                holder.loadImage(R.id.service_head, item.getIcon_uri());
            }
        };
        headerAdapter = new HeaderWrapperAdapter(dragAdapter);
        View view = View.inflate(this, R.layout.business_manager_header_layout, null);
        TextView name = (TextView) view.findViewById(R.id.title);
        TextView desc = (TextView) view.findViewById(R.id.desc);
        name.setText("业务系统");
        desc.setText(R.string.long_press_and_drag_the_icon_to_sort);
        headerAdapter.addHeaderView(view);
        dragRecyclerView.setAdapter(headerAdapter);
        Intent data = getIntent();
        Bundle bundle = data.getBundleExtra("list_business_bundle");
        // The intent must carry "list_business_bundle", because the bundle is read with no null
        // check; the entry is cast unchecked to a List of BusinessAppBean.
        List<BusinessAppBean> temp = (List<BusinessAppBean>) bundle.getSerializable("business_app_list");
        businessApps.addAll(temp);
        // Copied from the incoming items so originalApps keeps their order while businessApps is
        // reordered.
        originalApps.addAll(businessApps);
        headerAdapter.notifyDataSetChanged();

    }

    @Override
    protected final void onSave() {

        if (WhistleUtils.checkNetwork(this, true)) {
            // Back press and both title buttons stay disabled until the request fails or the
            // screen finishes.
            setBackEnabled(false);
            setLoadingViewState(1);
            ApiClient apiClient = ApiClient.getInstance();
            List<String> data = new ArrayList<>();
            for (BusinessAppBean bean : businessApps) {
                // Only ids are sent, as a JSON array in the current grid order.
                data.add(bean.getId());
            }
            String gsonData = WhistleUtils.gson.toJson(data);
            // This callback is built without a loading view, so the failure path dismisses the
            // loading view itself.
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onFailure(HttpResponse2 response2) {
                    MessageToast.showText(((DataObject) response2.data).getMsg());
                    setBackEnabled(true);
                    dismissLoadingView();
                }

                @Override
                public void onSuccess(HttpResponse2 response2) {
                    //广播发送
                    BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_receive_business_app_sort_changed");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The reordered list goes back to the caller as the activity result, under
                    // business_bundle and then business_result_list.
                    bundle.putSerializable("business_result_list", (Serializable) businessApps);
                    intent.putExtra("business_bundle", bundle);
                    setResult(RESULT_OK, intent);
                    showToast(R.string.successfully_save);
                    finish();
                }
            };
            HashMap<String, String> params = new HashMap<>();
            params.put("data", gsonData);
            Type type = new TypeToken<DataObject>(){}.getType();
            HttpExecutor.execute(new HttpResponse2(500010, "m=app&a=businessCardSort", params,  callback, type, HttpRequest.HttpMethod.POST));

        }

    }

    @Override
    protected final boolean hasChanges() {
        boolean flag = false;
        // Compares ids index by index. Dragging only reorders, so both lists hold the same items
        // and any id mismatch means the order changed. For example, [a,b] against [b,a] differs at
        // index 0 and returns true.
        for (int i = 0; i < businessApps.size(); i++) {
            BusinessAppBean sortApp = businessApps.get(i);
            BusinessAppBean originApp = originalApps.get(i);
            if (!sortApp.getId().equals(originApp.getId())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    private ItemMoveListener dragCallback = new ItemMoveListener() {
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {

            //位置0是头部，不参与移动
            if (toPosition == 0) {
                // Reports the move as handled without touching businessApps or the adapter.
                return true;
            }

            if (businessApps != null) {
                // Same header offset as the grid: the list index is the adapter position minus
                // one.
                BusinessAppBean bean = businessApps.get(fromPosition - 1);
                businessApps.remove(bean);
                businessApps.add(toPosition - 1, bean);
                // Notifies with the wrapped positions, since the RecyclerView sees headerAdapter.
                headerAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }
            return false;
        }
    };

}
