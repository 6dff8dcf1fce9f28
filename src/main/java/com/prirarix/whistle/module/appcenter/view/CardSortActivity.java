/*
 * Lets the user reorder their added cards by dragging and saves the new order to the server. The
 * list arrives in the intent and is copied into appList, which is shown and reordered, and into
 * originalAppList, which is kept for comparison. A header row sits at adapter position 0, so the
 * drag callback subtracts one to turn adapter positions into list indexes. onSave turns the order
 * into descending sort values, posts them, and on success broadcasts the sort-edit action and
 * finishes.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.ObjectTypeToken6;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.utils.DensityUtils;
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

public class CardSortActivity extends BaseManageActivity {
    private RecyclerView recyclerView;
    private SimpleRecyclerAdapter dragAdapter;
    private HeaderWrapperAdapter headerAdapter;
    private List<AppBean> appList = new ArrayList<AppBean>();
    /**
     * The starting order, left unchanged; hasChanges compares appList against it.
     */
    private List<AppBean> originalAppList = new ArrayList<AppBean>();
    DragItemTouchHelper itemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_sort_layout);
        setIphoneTitle(R.string.sort);

        recyclerView = (RecyclerView) findViewById(R.id.rv_card_drag);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        itemTouchHelper = new DragItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        dragAdapter = new SimpleRecyclerAdapter(CardSortActivity.this, R.layout.item_card_sort_drag_view, appList) {
            @Override
            protected void convert(final DragViewHolder holder, Object object, int position) {
                AppBean card = (AppBean) object;
                holder.dragEnabled = true;
                holder.loadImage(R.id.card_icon, card.getIcon());
                holder.setText(R.id.card_name, card.getApp_name());
                // Any touch on the drag handle starts a drag for this row; returning false leaves
                // the touch event unconsumed.
                holder.getView(R.id.btn_drag_three).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        itemTouchHelper.startDrag(holder);
                        return false;
                    }
                });


            }
        };
        // The wrapper puts the hint row at position 0 ahead of the cards, so change notifications
        // go through headerAdapter and use positions that include it.
        headerAdapter = new HeaderWrapperAdapter(dragAdapter);
        LinearLayout headLayout = new LinearLayout(CardSortActivity.this);
        headLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        headLayout.setOrientation(LinearLayout.VERTICAL);
        headLayout.setBackgroundColor(0xFFFFFFFF);

        TextView headTv = new TextView(this);
        headTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 24)));
        headTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        headTv.setPadding(DensityUtils.dp2px(this, 16), 0, 0, 0);
        headTv.setGravity(Gravity.CENTER_VERTICAL);
        headTv.setTextColor(0xFF888888);
        headTv.setBackgroundColor(0xFFFFFFFF);
        headTv.setIncludeFontPadding(false);
        headTv.setText(R.string.long_press_and_drag_the_icon_to_sort_lite);

        View lineView = new View(this);
        lineView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        lineView.setBackgroundColor(0xFFDCDCDC);

        headLayout.addView(headTv);
        headLayout.addView(lineView);
        headerAdapter.addHeaderView(headLayout);
        recyclerView.setAdapter(headerAdapter);

        Bundle bundle = getIntent().getBundleExtra("list_bundle");
        // CardManageActivity puts the list under these two keys; the cast is unchecked.
        @SuppressWarnings("unchecked") List<AppBean> tmpList = (List<AppBean>) bundle.getSerializable("list");
        appList.addAll(tmpList);
        // Copied after appList is filled, so both lists start with the same order and length.
        originalAppList.addAll(appList);
        headerAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getAnimType() {
        return 1;
    }

    @Override
    protected final void onSave() {
        List<SortBean> beans = new ArrayList<SortBean>();
        for (int i = 0; i < appList.size(); i++) {
            SortBean bean = new SortBean();
            AppBean card = appList.get(i);
            // first card gets the highest sort value
            bean.setSort("" + (appList.size() - i + 30000));
            bean.setApp_id(card.getApp_id());
            beans.add(bean);
        }

        String data = WhistleUtils.gson.toJson(beans);

        // Without a network, nothing is sent and the screen stays open.
        if (WhistleUtils.checkNetwork(CardSortActivity.this, true)) {
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(HttpResponse2 result) {
                    // CardManageFragment listens for this action and reloads its lists.
                    BroadcastUtils.send("com.prirarix.whistle.action_receive_card_sort_edit");

                    showToast(R.string.successfully_save);
                    finish();
                }

                @Override
                public void onFailure(HttpResponse2 result) {
                    MessageToast.showText(((DataObject) result.data).getMsg());
                    // Back is turned back on only after a failure; on success the activity
                    // finishes instead.
                    setBackEnabled(true);
                    dismissLoadingView();
                }
            };
            callback.failMessage = "排序失败！";
            // Back stays disabled while the request runs.
            setBackEnabled(false);
            setLoadingViewState(1);
            ApiClient apiClient = ApiClient.getInstance();
            HashMap<String, String> params = new HashMap<String, String>();
            // The serialized sort list is sent in the POST as the "data" parameter.
            params.put("data", data);
            Type type = new ObjectTypeToken6(apiClient).getType();
            HttpExecutor.execute(new HttpResponse2(400046, "m=app&a=sortCard", params, callback, type, HttpRequest.HttpMethod.POST));
        }
    }

    @Override
    protected final boolean hasChanges() {
        // Compares app ids position by position; drags only reorder, so both lists keep the same
        // length. Example: [A, B, C] against [B, A, C] differs at index 0 and returns true.
        boolean out = false;
        for (int i = 0; i < appList.size(); i++) {
            AppBean current = appList.get(i);
            AppBean original = originalAppList.get(i);
            if (!current.getApp_id().equals(original.getApp_id())) {
                out = true;
                break;
            }
        }
        return out;
    }


    /**
     * Holds one card's id and its sort value as a string, for the JSON body that onSave builds.
     */
    class SortBean implements Serializable {

        private String app_id;
        private String sort;

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

    }

    private ItemMoveListener dragCallback = new ItemMoveListener() {

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // position 0 is the header row
            if (toPosition == 0) {
                // A drop onto the header row leaves appList unchanged.
                return true;
            }

            if (appList != null) {
                // Example: moving adapter position 3 to position 1 takes the card at appList index
                // 2 and reinserts it at index 0.
                AppBean item = appList.get(fromPosition - 1);
                appList.remove(item);
                appList.add(toPosition - 1, item);
                // Notified with adapter positions, not list indexes, because the header occupies
                // position 0.
                headerAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }
            return false;
        }

    };
}
