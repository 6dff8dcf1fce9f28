/*
 * Chat row for image messages. Images from the admin sender are fetched by remote URL through
 * ImageLoader2 and scaled in place. Other received images and all sent images show a placeholder,
 * then a thumbnail from EaseImageCache or, on a cache miss, from a ThumbnailDecodeTask.
 * onSetUpView fills maxWidth, maxHeight and imageBody before any decode starts, and the task reads
 * them back from this bubble. Tapping opens the image previewer, after a read ack for received
 * single-chat images.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseImageCache;
import com.hyphenate.easeui.utils.EaseImageUtils;
import com.prirarix.baselib.image.ImageLoader2;
import com.prirarix.baselib.util.DensityUtils;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.baselib.util.LogUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.RelationBean;
import com.prirarix.whistle.common.utils.AppUtils;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.widget.RoundedImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片信息
 */
@SuppressLint("ViewConstructor")
public final class ImageMessageBubble extends ChatRowMedia {

    protected RoundedImageView imageView;
    /**
     * Set once from the sender id. Admin images skip the thumbnail flow, and tapping one previews
     * only its remote URL.
     */
    private final boolean fromAdmin;
    /**
     * Pixel bounds from 224 × 268 dp. They are set in onSetUpView and read by ThumbnailDecodeTask
     * on its background thread.
     */
    int maxWidth;
    int maxHeight;
    EMImageMessageBody imageBody;

    public ImageMessageBubble(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        fromAdmin = "admin".equals(message.getFrom());
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(
                message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_picture_ws :
                        R.layout.ease_row_sent_picture_ws,
                this);
    }

    @Override
    protected void onFindViewById() {
        percentageView = findViewById(R.id.percentage);
        imageView = findViewById(R.id.image);
        imageView.cornerRadius = DensityUtils.dp2px(context, 10.0F);
    }

    @Override
    protected void onSetUpView() {
        maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 224, getResources().getDisplayMetrics());
        maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 268, getResources().getDisplayMetrics());
        imageBody = (EMImageMessageBody) message.getBody();
        // 接收的消息
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            if (fromAdmin) {
                //重置图片大小，确保图片不变形
                ImageLoader2.loadTalkPictureRaw(context, imageBody.getRemoteUrl(), new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, Transition<? super Bitmap> transition) {

                        Bitmap targetBitmap = bitmap;
                        // Without relation info, the bitmap is scaled so a landscape image fits
                        // maxWidth and any other fits maxHeight. At density 2 maxWidth is 448 px,
                        // so 896 × 448 becomes 448 × 224 (ratio 0.5). 200 × 100 is enlarged to 448
                        // × 224 (ratio 2.24).
                        if (!hasRelationInfo()) {
                            float ratio = 1;
                            if (bitmap.getWidth() > bitmap.getHeight()) {
                                ratio = (float) maxWidth / (float) bitmap.getWidth();
                            } else {
                                ratio = (float) maxHeight / (float) bitmap.getHeight();
                            }
                            LogUtils.log("lihua", "-------:  " + ratio);
                            Matrix matrix = new Matrix();
                            matrix.postScale(ratio, ratio);
                            targetBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                                    matrix, true);
                        }

                        // With relation info the view gets a fixed 224 × 113 dp frame and square
                        // corners. Otherwise it takes the scaled bitmap's size and has rounded
                        // corners.
                        FrameLayout.LayoutParams params =
                                hasRelationInfo() ?
                                        new FrameLayout.LayoutParams(DensityUtils.dp2px(context, 224.0F),
                                                DensityUtils.dp2px(context, 113.0F)) :
                                        new FrameLayout.LayoutParams(targetBitmap.getWidth(), targetBitmap.getHeight());
                        imageView.rounded = !hasRelationInfo();
                        imageView.setLayoutParams(params);
                        imageView.setImageBitmap(targetBitmap);
                    }
                });

                // The spinner and percentage are hidden at once, since the image loader does the
                // loading; the return skips the thumbnail flow.
                progressBar.setVisibility(View.INVISIBLE);
                if (percentageView != null) {
                    percentageView.setVisibility(View.INVISIBLE);
                }
                return;
            }

            // While the thumbnail is pending or downloading, only the placeholder is shown and the
            // base class receive callback is set up.
            if (imageBody.thumbnailDownloadStatus()
                    == EMFileMessageBody.EMDownloadStatus.DOWNLOADING
                    || imageBody.thumbnailDownloadStatus()
                    == EMFileMessageBody.EMDownloadStatus.PENDING) {
                imageView.setImageResource(R.drawable.chat_img_loading);
                setMessageReceiveCallback();
            } else {
                progressBar.setVisibility(View.GONE);
                percentageView.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.chat_img_loading);

                String thumbPath = imageBody.thumbnailLocalPath();
                if (!new File(thumbPath).exists()) {
                    // fall back to the thumbnail path derived from the local image
                    thumbPath = EaseImageUtils.getThumbnailImagePath(imageBody.getLocalUrl());
                }
                loadThumbnail(thumbPath, imageView, imageBody.getLocalUrl(), message);
            }
        } else {
            // 发送的消息
            imageView.setImageResource(R.drawable.chat_img_loading);
            String filePath = imageBody.getLocalUrl();
            // Sent images use the thumbnail path derived from the local file. The local file
            // itself is also passed, so the task can decode it when no thumbnail exists.
            String thumbnailPath = EaseImageUtils.getThumbnailImagePath(imageBody.getLocalUrl());
            loadThumbnail(thumbnailPath, imageView, filePath, message);
            handleMessageStatus();
        }
    }

    @Override
    protected void onUpdateView() {
        super.onUpdateView();
    }

    @Override
    protected void onBubbleClick() {
        if (message != null && fromAdmin) {
            ArrayList<String> dataList = new ArrayList<>();
            dataList.add(imageBody.getRemoteUrl());
            AppUtils.previewImages(activity, dataList, bubbleLayout, 0);
            return;
        }

        // Tapping an unread received single-chat image sends a read ack. A failure is only
        // printed, so the preview still opens.
        if (message != null && message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
            try {
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int index = 0;
        ArrayList<String> lastImgList = adapter.getImagePathList();

        String lastImgPath = imageBody.getLocalUrl();
        // The preview starts at this image's place in the adapter list: its local URL first, then
        // its remote URL, else 0. For the list [a, b, c], with the local URL absent and the remote
        // URL equal to b, the index is 1.
        index = lastImgList.indexOf(lastImgPath);
        if (index == -1) {
            index = lastImgList.indexOf(imageBody.getRemoteUrl());
        }
        if (index == -1) {
            index = 0;
        }

        AppUtils.previewImages(activity, lastImgList, bubbleLayout, index);
    }

    @SuppressLint("StaticFieldLeak")
    private boolean loadThumbnail(final String thumbnailPath, final ImageView imageView, final String localUrl,
                                  EMMessage message) {
        // The cache is keyed by the thumbnail path, the same key ThumbnailDecodeTask stores under,
        // so a decoded thumbnail is reused when the row is rebuilt. The method always returns
        // true.
        Bitmap bitmap = EaseImageCache.getInstance().get(thumbnailPath);
        if (bitmap != null) {
            // thumbnail image is already loaded, reuse the drawable
            imageView.getLayoutParams().width = bitmap.getWidth();
            imageView.getLayoutParams().height = bitmap.getHeight();
            imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
            imageView.requestLayout();
        } else {
            new ThumbnailDecodeTask(this, thumbnailPath, message, localUrl, imageView).execute();
        }
        return true;
    }

    /**
     * True only when relation_info is present, parses as a RelationBean and has a non-empty action
     * list or a non-empty msg. An empty attribute or a parse error gives false. The JSON is parsed
     * again on each call, including calls from the decode task's background thread.
     */
    final boolean hasRelationInfo() {
        boolean hasRelation = true;
        String relationInfo = message.getStringAttribute("relation_info", "");
        if (TextUtils.isEmpty(relationInfo)) {
            hasRelation = false;
        } else {
            try {
                RelationBean relationBean = JsonUtils.fromJson(relationInfo, new TypeToken<RelationBean>() {
                }.getType());
                if (CollectionUtils.isEmpty(relationBean.getAction()) && TextUtils.isEmpty(relationBean.getMsg())) {
                    hasRelation = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                hasRelation = false;
            }
        }
        return hasRelation;
    }
}
