/*
 * Shows a group's announces in a divided vertical RecyclerView and keeps that list in step with
 * the server and with group events. onCreate wires the adapter and the loading-view retry, calls
 * loadAnnounces, then registers a receiver that closes the screen when the group is destroyed or
 * the user is removed from it. loadAnnounces reads the group id from the intent, requests the list
 * and refills the shared announces list in place. It then either shows an empty state or
 * broadcasts the first announce's title. An add button, visible only to group admins, opens the
 * create screen, and a successful return triggers another load.
 */
package com.prirarix.whistle.module.chat.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.GroupAnnounceBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.GroupAnnounceListTypeToken;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.module.chat.utils.AnnounceListAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class GroupAnnounceListActivity extends SwipeBackActivity {

    /**
     * Handed to the adapter in onCreate and refilled in place by loadAnnounces, so every change
     * must be followed by notifyDataSetChanged.
     */
    private List<GroupAnnounceBean> announces = new ArrayList<>();

    AnnounceListAdapter announceAdapter;
    /**
     * Assigned in loadAnnounces, not in onCreate; read by the group event receiver, the add
     * button's click and notifyNewAnnounce.
     */
    String groupId;
    private RecyclerView recyclerView;
    /**
     * Finishes this screen when a group-destroy or user-removed broadcast carries this screen's
     * groupId in its extras; broadcasts for other groups are ignored.
     */
    private BroadcastReceiver groupEventReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("com.prirarix.whistle.action_emgroup_destroy".equals(intent.getAction())
                    || "com.prirarix.whistle.action_emgroup_user_removed".equals(intent.getAction())) {
                String receivedGroupId = intent.getExtras().getString("groupId");
                if (GroupAnnounceListActivity.this.groupId.equals(receivedGroupId)) {
                    GroupAnnounceListActivity.this.finish();
                }
            }
        }
    };

    // Broadcasts the title of the newest announce of this group
    static void notifyNewAnnounce(GroupAnnounceListActivity activity) {
        // Sends an empty title when announces is empty; from onSuccess it is only reached with a
        // non-empty list, so element 0 is the first announce the server returned.
        Bundle extras = new Bundle();
        extras.putString("groupId", activity.groupId);
        extras.putString("em_group_announce_title",
                CollectionUtils.isEmpty(activity.announces) ? "" : activity.announces.get(0).getTitle());
        BroadcastUtils.sendBroadcast("com.prirarix.action_receive_new_group_announce", extras);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_announce_list_layout);
        setIphoneTitle(R.string.core_group_announce);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.announceAdapter = new AnnounceListAdapter(this, announces);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration decoration = new DividerItemDecoration(GroupAnnounceListActivity.this, DividerItemDecoration.VERTICAL);
        Drawable drawable = this.getResources().getDrawable(R.drawable.shape_divider_group_announce_list);
        decoration.setDrawable(drawable);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(GroupAnnounceListActivity.this.announceAdapter);
        setLoadingViewListener(new GroupAnnounceListActivity$2(this));

        announceAdapter.setOnItemClickListener(new GroupAnnounceListActivity$3(this));
        // loadAnnounces runs before the receiver is registered, so groupId has already been read
        // from the intent when any group event arrives.
        loadAnnounces();
        BroadcastUtils.register(groupEventReceiver, "com.prirarix.whistle.action_emgroup_destroy",
                "com.prirarix.whistle.action_emgroup_user_removed");
    }

    final void loadAnnounces() {
        // Re-read on every load, including retries and reloads after creating an announce.
        this.groupId = this.getIntent().getStringExtra("groupId");
        setLoadingViewState(1);
        ApiClient apiClient = ApiClient.getInstance();
        String requestGroupId = this.groupId;
        HttpCallback callback = new HttpCallback(this.actLoadingView) {
            @Override
            public final void onSuccess(HttpResponse2 response) {

                final DataObject da = (DataObject) response.data;
                // Clears before adding so a reload replaces rather than appends; the list is
                // refreshed and scrolled to the top even when the new data is empty.
                announces.clear();
                announces.addAll((Collection<GroupAnnounceBean>) da.getData());
                announceAdapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);

                // With no data the empty icon and text are shown instead of calling
                // super.onSuccess, and no new-announce broadcast is sent.
                if (CollectionUtils.isEmpty((List) da.getData())) {
                    setLoadingViewState(0);
                    GroupAnnounceListActivity.this.actLoadingView.setEmptyTextRes(R.string.no_related_content);
                    GroupAnnounceListActivity.this.actLoadingView.setEmptyIcon(R.drawable.icon_app_or_file_empty);
                    GroupAnnounceListActivity.this.actLoadingView.showEmpty();
                } else {
                    super.onSuccess(response);
                    GroupAnnounceListActivity.notifyNewAnnounce(GroupAnnounceListActivity.this);
                }
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("group_id", requestGroupId);
        // Supplies the type sent with the request; onSuccess expects response.data to be a
        // DataObject whose data is a collection of GroupAnnounceBean.
        Type type = new GroupAnnounceListTypeToken(apiClient).getType();
        HttpExecutor.execute(new HttpResponse2(400049, "m=announce&a=list", params, callback, type,
                HttpRequest.HttpMethod.GET));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only when CreateGroupAnnounceActivity (started with code 451 below) or
        // AnnounceDetailActivity (451 too) returns RESULT_OK. A cancelled create leaves the list
        // as it was.
        if (requestCode == 451 && resultCode == RESULT_OK) {
            loadAnnounces();
        }
    }

    @Override
    protected View createLeftView() {
        return this.generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        View view = generateTextRightView(R.string.core_announce_add);
        view.setOnClickListener(new ContinuousClickListener() {
            @Override
            public final void onContinuousClick(View v) {
                Intent intent = new Intent(GroupAnnounceListActivity.this, CreateGroupAnnounceActivity
                        .class);
                intent.putExtra("groupId", groupId);
                // Uses the same request code 451 that onActivityResult checks before reloading.
                startActivityForResult(intent, 451);
            }
        });

        // A missing extra counts as false, which hides the add button.
        boolean viewVisible = getIntent().getBooleanExtra("intent_is_group_admin", false);
        view.setVisibility(viewVisible ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate so it does not outlive the activity.
        BroadcastUtils.unregister(groupEventReceiver);
    }
}
