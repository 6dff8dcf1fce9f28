/*
 * Lets the user reorder their favorite apps in a four-column drag grid under a tips header, then
 * saves that order to the server. Apps come from the intent bundle when one is present, and
 * otherwise from a network load that the loading view's retry also calls. Drags rewrite the shared
 * apps list in place, allowing for the header row. Save turns the list into descending sort values
 * plus a delete payload and posts them. On success it broadcasts the edit and finishes.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.GetAllFavoriteResultBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.recycler.ItemTouchCallback.ItemMoveListener;
import com.prirarix.whistle.common.utils.adapter.DragViewHolder;
import com.prirarix.whistle.common.utils.recycler.adapter.SimpleRecyclerAdapter;
import com.prirarix.whistle.common.utils.recycler.touch.DragItemTouchHelper;
import com.prirarix.whistle.common.utils.recycler.wrapper.HeaderWrapperAdapter;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppManageActivity extends IphoneTitleBarActivity {

    private RecyclerView dragRecyclerView;
    private SimpleRecyclerAdapter dragAdapter;
    HeaderWrapperAdapter dragDataAdapter;
    private DragItemTouchHelper itemTouchHelper;

    /**
     * The grid's backing list, shared with dragAdapter; drag moves reorder it in place and save
     * sends it in this order.
     */
    List<AppBean> apps = new ArrayList<>();
    /**
     * 用于存放需要删除的常用应用的Id
     */
    List<String> deletedAppIds = new ArrayList<>();
    private View saveView;

    @Override
    protected int getAnimType() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_manage_layout);
        setIphoneTitle(getString(R.string.manage));

        dragRecyclerView = (RecyclerView) findViewById(R.id.rv_service_drag);
        dragRecyclerView.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        itemTouchHelper = new DragItemTouchHelper(dragCallback);
        itemTouchHelper.enableDrag();
        itemTouchHelper.attachToRecyclerView(dragRecyclerView);
        // The adapter is handed the apps list itself, so later addAll and clear calls on apps show
        // in the grid once a notify call runs.
        dragAdapter = new SimpleRecyclerAdapter<AppBean>(this, R.layout.item_service_manage_drag_view, apps) {

            @Override
            protected void convert(DragViewHolder holder, final AppBean item, int position) {
                holder.setText(R.id.service_name, item.getApp_name());
                holder.loadImage(R.id.service_head, item.getIcon());
            }
        };
        // Wrapping puts the tips header at adapter position 0 and shifts every app down by one;
        // onItemMove undoes that offset.
        dragDataAdapter = new HeaderWrapperAdapter(dragAdapter);
        TextView header = new TextView(this);
        header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        int left = DensityUtils.dp2px(this, 16.0F);
        int right = DensityUtils.dp2px(this, 16.0F);
        int top = DensityUtils.dp2px(this, 12.0F);
        int bottom = DensityUtils.dp2px(this, 10.0F);
        header.setPadding(left, top, right, bottom);
        header.setTextColor(Color.GRAY);
        header.setBackgroundColor(Color.WHITE);
        header.setIncludeFontPadding(false);
        header.setText(R.string.core_app_manage_drag_tips);
        dragDataAdapter.addHeaderView(header);
        dragRecyclerView.setAdapter(dragDataAdapter);
        Intent data = getIntent();
        // Apps passed in by the caller skip the network; without this bundle they are fetched by
        // loadApps.
        Bundle bundle = data.getBundleExtra("list_service_bundle");
        if (bundle != null) {
            // Unchecked cast: the "service_list" entry must hold a List of AppBean.
            apps.addAll((List<AppBean>) bundle.getSerializable("service_list"));
            dragDataAdapter.notifyDataSetChanged();
        } else {
            loadApps();
        }

        setLoadingViewListener(new WhistleLoadingView.ActionListener() {
            @Override
            public void onRetry() {
                if (WhistleUtils.checkNetwork(AppManageActivity.this, true)) {
                    loadApps();
                }
            }

            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    protected View createLeftView() {
        return generateTextLeftView(getString(R.string.cancel));
    }

    @Override
    protected View createRightView() {
        saveView = generateTextRightView(getString(R.string.save));
        saveView.setOnClickListener(new ContinuousClickListener(500) {

            @Override
            public void onContinuousClick(View v) {
                // Without a network connection nothing is sent and the screen stays open.
                if (WhistleUtils.checkNetwork(AppManageActivity.this, true)) {
                    setLoadingViewState(1);
                    ApiClient apiClient = ApiClient.getInstance();
                    List<SortBean> sortBeans = new ArrayList<SortBean>();
                    for (int i = 0; i < apps.size(); i++) {
                        SortBean sortBean = new SortBean();
                        AppBean appBean = apps.get(i);
                        // Sort values count down from the list size, so the first grid item ranks
                        // highest: with three apps the values are "3", "2", "1".
                        sortBean.setSort("" + (apps.size() - i));
                        sortBean.setApp_id(appBean.getApp_id());
                        sortBeans.add(sortBean);
                        System.out.println(appBean.getApp_id());
                    }
                    // Gson writes each SortBean by its field names, giving one object with app_id
                    // and sort per app.
                    String data = WhistleUtils.gson.toJson(sortBeans);
                    // 准备删除json数据
                    String del = buildDeleteJson(deletedAppIds);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("data", data);
                    // The del parameter always carries the JSON from buildDeleteJson, even when no
                    // ids were collected.
                    params.put("del", del);
                    Type type = new TypeToken<DataObject>() {
                    }.getType();
                    // On success a broadcast announces the edit before the screen closes; on
                    // failure the server message is toasted and the screen stays open.
                    HttpExecutor.execute(new HttpResponse2(400041, "m=app&a=sortApp", params, new HttpCallback(actLoadingView) {
                        @Override
                        public void onFailure(HttpResponse2 response2) {
                        	MessageToast.showText(((DataObject) response2.data).getMsg());
                            super.onFailure(response2);
                        }
                        
                        @Override
                        public void onSuccess(HttpResponse2 response2) {
                            BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_receive_service_manager_edit");
                            finish();
                            super.onSuccess(response2);
                        }
                    }, type, HttpRequest.HttpMethod.POST));
                }
            }
        });
        return saveView;
    }

    private ItemMoveListener dragCallback = new ItemMoveListener() {

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
        	// 位置0是头部，不参与移动
			if (toPosition == 0) {
				// Reports the move as handled while leaving both apps and the adapter unchanged.
				return true;
			}
        	
            if (apps != null) {
                // Adapter positions include the header, so the list index is the position minus
                // one: dragging from 3 to 1 removes apps[2] and inserts it at apps[0].
                AppBean bean = apps.get(fromPosition - 1);
                apps.remove(bean);
                apps.add(toPosition - 1, bean);
                // Notifies with the wrapped positions, since the RecyclerView sees the header
                // adapter, not the raw list.
                dragDataAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }
            return false;
        }
    };

    // 返回列表中最后一个与该id匹配的应用
    private static AppBean findAppById(List<AppBean> list, String appId) {
        // appId must not be null, because equals is called on it; a null result means no app
        // matched.
        AppBean result = null;
        for (AppBean bean : list) {
            if (appId.equals(bean.getApp_id())) {
                result = bean;
            }
        }
        return result;
    }

    /**
     * 构建删除json数据
     *
     * @param deletedNoticeIds
     */
    private static String buildDeleteJson(List<String> deletedNoticeIds) {
        // Returned only if building the JSON throws.
        String json = "{}";
        try {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            JSONArray app_id = new JSONArray();
            // All ids go into one object inside an array: ids a and b give [{"app_id":["a","b"]}],
            // and an empty list gives [{"app_id":[]}].
            for (int i = 0; i < deletedNoticeIds.size(); i++) {
                app_id.put(i, deletedNoticeIds.get(i));
            }
            object.put("app_id", app_id);
            array.put(0, object);
            json = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A sort entry for one app; it needs only setters, because Gson reads the fields directly when
     * it serializes.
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

    private void loadApps() {
        // Replaces apps with the server's collection list when the response is ok; any other
        // response leaves apps untouched.
        ApiClient.getInstance().getCollectionList(10000, new HttpCallback(actLoadingView) {
            @Override
            public void onSuccess(HttpResponse2 response2) {
                DataObject object = (DataObject) response2.data;
                if (object.isOk()) {
                    List<AppBean> list_data = new ArrayList<>();
                    // The result is copied into a fresh list so the emptiness check runs before
                    // apps is cleared; an empty result keeps the current items.
                    list_data.addAll(((GetAllFavoriteResultBean) object.getData()).getCollection().getList_data());
                    // 判断是否为空
                    if (CollectionUtils.isEmpty(list_data)) {
                        // 如果没有数据，显示暂无内容
                        actLoadingView.setState(0);
                        // Returning here skips super.onSuccess, so the loading view keeps the
                        // empty state set just above.
                        return;
                    }
                    apps.clear();
                    apps.addAll(list_data);
                    dragDataAdapter.notifyDataSetChanged();
                }
                super.onSuccess(response2);
            }
            
            @Override
            public void onFailure(HttpResponse2 response2) {
                DataObject object = (DataObject) response2.data;
                MessageToast.showText(object.getMsg());
                super.onFailure(response2);
            }

        });
    }
}
