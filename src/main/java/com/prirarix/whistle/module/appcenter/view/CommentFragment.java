/*
 * Fills a plain text list with an app's comments. loadData asks the server for the first 20
 * comments on the host AppDetailActivity's appId. On success it rewrites the comments list that
 * backs the ArrayAdapter, then notifies the adapter. On a failed status the empty view shows the
 * server's message instead. loadData needs both the host activity and the adapter from
 * onCreateView, and returns without a request if either is missing.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.GetAppCommentListResultBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment page of AppDetailActivity: the users' comments on the app (m=comment&a=list, the
 * first 20), each as the writer, the score and the text.
 */
public class CommentFragment extends Fragment {
    /**
     * Backs the adapter directly, so it is changed in place and the adapter notified rather than
     * replaced.
     */
    private final List<String> comments = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_app_comment, container, false);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, comments);
        ListView listView = (ListView) root.findViewById(R.id.comment_list);
        emptyView = (TextView) root.findViewById(R.id.comment_empty);
        // Shown while there are no comments; it is also where an error message appears.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        loadData(false);
        return root;
    }

    /** Loads the comments; showLoading is for a reload the user asked for. */
    public void loadData(boolean showLoading) {
        AppDetailActivity activity = (AppDetailActivity) getActivity();
        // Before onCreateView or once detached, nothing is loaded.
        if (activity == null || adapter == null) {
            return;
        }
        // Offset 0 and count 20 fetch only the first page.
        ApiClient.getInstance().getAppCommentList(activity.appId, 0, 20, new ResponseCallback<DataObject<GetAppCommentListResultBean>>() {
            @Override
            public void onResponse(HttpResponse2<DataObject<GetAppCommentListResultBean>> response) {
                if (!response.data.isOk()) {
                    // The earlier comments stay on failure, so the message shows only when the
                    // list is already empty.
                    emptyView.setText(response.data.getMsg());
                    return;
                }
                comments.clear();
                for (GetAppCommentListResultBean.Comment comment : response.data.getData().getList_data()) {
                    // A comment with user name u, score 4 and text t becomes the two-line row u（4）
                    // then t, using full-width brackets.
                    comments.add(comment.getUser_name() + "（" + comment.getScore() + "）\n" + comment.getContent());
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
