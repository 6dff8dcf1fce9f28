package com.prirarix.whistle.module.chat.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prirarix.baselib.image.ImageLoader2;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.util.DensityUtils;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.GroupAnnounceBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.utils.AppDialogUtils;
import com.prirarix.whistle.common.utils.AppUtils;
import com.prirarix.whistle.common.utils.DateUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.CustomHeadView;

import java.util.ArrayList;

/**
 * 公告详情
 */

public class AnnounceDetailActivity extends SwipeBackActivity {
    private CustomHeadView headView;
    private TextView userNameView;
    private TextView timeView;
    private TextView titleView;
    private TextView contentView;
    ImageView imageView;

    private TextView readCountView;

    private View deleteView;

    /**
     * 公告ID
     */
    String announceId;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announce_detail_layout);
        setIphoneTitle(R.string.core_group_announce);
        announceId = getIntent().getStringExtra("announceId");
        groupId = getIntent().getStringExtra("groupId");
        initView();
        loadDetail();
        setLoadingViewListener(new WhistleLoadingView.ActionListener() {
            @Override
            public void onRetry() {
                if (WhistleUtils.checkNetwork(AnnounceDetailActivity.this, true)) {
                    loadDetail();
                }
            }

            @Override
            public void onClick(View view) {

            }
        });
        BroadcastUtils.register(groupChangeReceiver, "com.prirarix.whistle.action_emgroup_destroy", "com.prirarix.whistle.action_emgroup_user_removed");
    }

    private void initView() {
        headView = (CustomHeadView) findViewById(R.id.user_head);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        timeView = (TextView) findViewById(R.id.tv_time);
        titleView = (TextView) findViewById(R.id.tv_announce_title);
        contentView = (TextView) findViewById(R.id.tv_announce_content);
        imageView = (ImageView) findViewById(R.id.iv_announce_image);

        readCountView = (TextView) findViewById(R.id.tv_count_people);
        readCountView.setOnClickListener(new ContinuousClickListener(1000) {
            @Override
            public void onContinuousClick(View view) {
                Intent intent = new Intent(AnnounceDetailActivity.this, AnnounceReadDetailsActivity.class);
                intent.putExtra("announce_id", announceId);
                startActivity(intent);
            }
        });
    }

    private void loadDetail() {
        setLoadingViewState(1);
        ApiClient.getInstance().announceInfo(announceId, groupId, new HttpCallback<DataObject<GroupAnnounceBean>>(actLoadingView) {
            @Override
            public void onSuccess(HttpResponse2<DataObject<GroupAnnounceBean>> response) {
                GroupAnnounceBean entity = response.data.getData();
                boolean isManager = entity.isGroupManager();
                // 管理员才可以删除公告
                deleteView.setVisibility(isManager ? View.VISIBLE : View.GONE);

                headView.setUser(entity.getPublisher());
                userNameView.setText(entity.getPublisher().getName());
                timeView.setText(DateUtils.formatTime(entity.getCreateTime()));
                boolean visible = isManager;
                if (isManager) {
                    readCountView.setText(getResources().getString(R.string.core_people_read_count, entity.getReadCount() + ""));
                }
                readCountView.setVisibility(visible ? View.VISIBLE : View.GONE);

                titleView.setText(entity.getTitle());
                contentView.setText(entity.getContent());
                if (!TextUtils.isEmpty(entity.getImageUrl())) {
                    final String mImageUrl = entity.getImageUrl();
                    if (!AnnounceDetailActivity.this.isDestroyed()) {
                        ImageLoader2.loadTalkPicture(AnnounceDetailActivity.this, mImageUrl, new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {

                                int padding = DensityUtils.dp2px(AnnounceDetailActivity.this, 16.0F) * 2;
                                int rawMaxWidth = AppDialogUtils.getScreenSize(AnnounceDetailActivity.this).x - padding;
                                int rawMinWidth = bitmap.getWidth();
                                int width = rawMaxWidth < rawMinWidth ? rawMaxWidth : rawMinWidth;
                                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                layoutParams.width = width;
                                imageView.setLayoutParams(layoutParams);
                                imageView.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                imageView.setImageDrawable(errorDrawable);
                            }

                            @Override
                            public void onLoadStarted(@Nullable Drawable placeholder) {
                                super.onLoadStarted(placeholder);
                                imageView.setImageDrawable(placeholder);
                            }
                        });
                    }

                    imageView.setVisibility(View.VISIBLE);
                    final ArrayList<String> imageUrls = new ArrayList<>();
                    imageUrls.add(entity.getImageUrl());
                    imageView.setOnClickListener(new ContinuousClickListener(333) {
                        @Override
                        public void onContinuousClick(View view) {
                            AppUtils.previewImages(AnnounceDetailActivity.this, imageUrls, imageView, 0);
                        }
                    });
                }
                super.onSuccess(response);
                ApiClient.getInstance().announceSet(announceId, null);
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(HttpResponse2<DataObject<GroupAnnounceBean>> response) {

                // 公告已被删除
                if (90021 == response.data.getStatus()) {
                    setLoadingViewState(0);
                    actLoadingView.setEmptyTextRes(R.string.core_announce_deleted);
                    actLoadingView.setEmptyIcon(R.drawable.icon_app_or_file_empty);
                    actLoadingView.showEmpty();
                    setResult(RESULT_OK);
                } else {
                    super.onFailure(response);
                }
            }
        });
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        deleteView = generateTextRightView(R.string.delete);
        deleteView.setOnClickListener(new ContinuousClickListener() {
            @Override
            public void onContinuousClick(View view) {
                if (WhistleUtils.checkNetwork(AnnounceDetailActivity.this, true)) {
                    WhistleUtils.showConfirmDialog(AnnounceDetailActivity.this, getString(R.string.delete), getString(R.string.core_sure_delete_announce_tips), getString(R.string.ok), getString(R.string.cancel), false, new ContinuousClickListener() {
                        @Override
                        public void onContinuousClick(View view) {
                            setLoadingViewState(1);
                            ApiClient.getInstance().announceDelete(announceId, groupId, new ResponseCallback<DataObject>() {
                                @Override
                                public void onResponse(HttpResponse2<DataObject> response) {
                                    DataObject dataObject = response.data;
                                    if (dataObject.isOk()) {
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        showToast(dataObject.getMsg());
                                    }
                                    dismissLoadingView();
                                }
                            });
                        }
                    }, null, 0);
                }
            }
        });
        deleteView.setVisibility(View.GONE);
        return deleteView;
    }

    private BroadcastReceiver groupChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.prirarix.whistle.action_emgroup_destroy".equals(intent.getAction())
                    || "com.prirarix.whistle.action_emgroup_user_removed".equals(intent.getAction())) {
                String groupId = intent.getExtras().getString("groupId");
                if (AnnounceDetailActivity.this.groupId.equals(groupId))
                    finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregister(groupChangeReceiver);
    }

}
