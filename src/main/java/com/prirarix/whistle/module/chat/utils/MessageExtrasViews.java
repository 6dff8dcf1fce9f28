/*
 * Binds the extra panels shown with Hyphenate chat messages, driven by message attributes.
 * bindRelationInfo parses the "relation_info" JSON into a RelationBean and fills a card with a
 * linked title and one clickable bullet row per action. It hides the card when the attribute is
 * empty, fails to parse, or has neither title nor actions. createLikePanel inflates the
 * like/dislike panel with its margins. bindFeedbackPanel shows that panel for received messages
 * whose "feedback" attribute is 1 and sets its buttons from "android_custom_liked". On tap it
 * sends a feedback request; when that succeeds it stores the choice on the message, saves it and
 * broadcasts a list refresh.
 */
package com.prirarix.whistle.module.chat.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.util.DensityUtils;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.baselib.util.LogUtils;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.RelationBean;
import com.prirarix.whistle.common.entity.SpanActionBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.ObjectTypeToken7;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.DelayedClickLinkMovement;
import com.prirarix.whistle.common.utils.TextFormatUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.span.ActionClickableSpan;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天内容额外内容视图
 */

public class MessageExtrasViews {
    private static final String TAG = MessageExtrasViews.class.getSimpleName();

    /**
     * A null card view makes this a no-op; message must be non-null.
     */
    public static void bindRelationInfo(Context context, View relationCardView, EMMessage message) {
        if (relationCardView != null) {
            // A missing attribute gives "", which hides the card.
            String content = message.getStringAttribute("relation_info", "");
            if (TextUtils.isEmpty(content)) {
                relationCardView.setVisibility(View.GONE);
            } else {
                RelationBean relationBean;
                try {
                    // The anonymous TypeToken subclass gives the RelationBean Type that JsonUtils
                    // parses into.
                    Type type = new TypeToken<RelationBean>() {
                    }.getType();
                    relationBean = JsonUtils.fromJson(content, type);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.log(TAG, "-----relation format json error: " + e.getMessage());
                    relationCardView.setVisibility(View.GONE);
                    return;
                }
                // At least one of actions or msg must be present; otherwise the card is hidden.
                if (relationBean == null || (CollectionUtils.isEmpty(relationBean.getAction()) && TextUtils.isEmpty(relationBean.getMsg()))) {
                    relationCardView.setVisibility(View.GONE);
                    LogUtils.log(TAG, "-----relation is null: ");
                } else {
                    TextView relationTitleTv = (TextView) relationCardView.findViewById(R.id.relation_title);
                    View viewDivider = relationCardView.findViewById(R.id.divider);
                    // The divider shows only for text messages whose msg_type is 2; a missing
                    // msg_type reads as 0.
                    boolean isTextCard = message.getType() == EMMessage.Type.TXT && message.getIntAttribute("msg_type", 0) == 2;
                    viewDivider.setVisibility(isTextCard ? View.VISIBLE : View.GONE);

                    LinearLayout relationItemContainerLl = (LinearLayout) relationCardView.findViewById(R.id.relation_item_container);
                    // Removes rows from any earlier bind of this card view so actions don't pile
                    // up.
                    relationItemContainerLl.removeAllViews();

                    if (relationBean != null) {
                        String relationTitle = relationBean.getMsg();
                        if (!TextUtils.isEmpty(relationTitle)) {
                            SpannableString ss = new SpannableString(relationTitle);
                            // TextFormatUtils.applyLinks adds link spans to the title, and
                            // DelayedClickLinkMovement lets taps on them be handled.
                            TextFormatUtils.applyLinks(ss, relationTitle);
                            relationTitleTv.setText(ss);
                            relationTitleTv.setMovementMethod(DelayedClickLinkMovement.getInstance());
                        }

                        // An empty title is hidden rather than cleared, so an earlier title's text
                        // stays but is not shown.
                        relationTitleTv.setVisibility(TextUtils.isEmpty(relationTitle) ? View.GONE : View.VISIBLE);

                        List<SpanActionBean> actions = relationBean.getAction();
                        if (!CollectionUtils.isEmpty(actions)) {
                            for (SpanActionBean actionBean : actions) {
                                TextView subItem = new TextView(context);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // Each row has a 10dp bottom margin, a 204dp maximum width and
                                // 14dp text.
                                params.setMargins(0, 0, 0, DensityUtils.dp2px(context, 10f));
                                subItem.setLayoutParams(params);
                                subItem.setMaxWidth(DensityUtils.dp2px(context, 204f));
                                subItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                                String text = "\u2022 " + actionBean.getText();
                                SpannableString ss = new SpannableString(text);
                                // The span covers the bullet and the whole text, so a tap anywhere
                                // on the row goes to this action's ActionClickableSpan.
                                ss.setSpan(new ActionClickableSpan(context, actionBean), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                subItem.setText(ss);
                                subItem.setMovementMethod(DelayedClickLinkMovement.getInstance());
                                relationItemContainerLl.addView(subItem);
                            }
                        }

                        relationCardView.setVisibility(View.VISIBLE);
                    } else {
                        relationCardView.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    /**
     * The panel comes from the easeui resources. Its LinearLayout params give a 64dp left inset, a
     * -6dp top margin that pulls it up toward the item above, and 13dp below.
     */
    public static View createLikePanel(Context context) {
        View llParent = LayoutInflater.from(context).inflate(com.hyphenate.easeui.R.layout.item_ai_service_like_panel, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(DensityUtils.dp2px(context, 64f), DensityUtils.dp2px(context, -6f), 0, DensityUtils.dp2px(context, 13f));
        llParent.setLayoutParams(params);
        return llParent;
    }

    public static void bindFeedbackPanel(final Context context, View llParent, final EMMessage message) {
        if (llParent != null) {
            final View likeBtn = llParent.findViewById(com.hyphenate.easeui.R.id.btn_like);
            final View dislikeBtn = llParent.findViewById(com.hyphenate.easeui.R.id.btn_dislike);
            final AppCompatImageView likeImg = (AppCompatImageView) llParent.findViewById(com.hyphenate.easeui.R.id.image_like);
            final AppCompatImageView dislikeImg = (AppCompatImageView) llParent.findViewById(com.hyphenate.easeui.R.id.image_dislike);

            // Sent messages, and messages whose feedback attribute is not 1, get no panel.
            if (message.direct() == EMMessage.Direct.SEND || message.getIntAttribute("feedback", 0) != 1) {
                llParent.setVisibility(View.GONE);
            } else {
                llParent.setVisibility(View.VISIBLE);
                // 0 means no choice yet, so both buttons show and are enabled. 1 (liked) shows
                // only like, selected and disabled; 2 (disliked) does the same for dislike. Any
                // other value hides both buttons.
                int likeValue = message.getIntAttribute("android_custom_liked", 0);

                if (likeValue == 0) {
                    likeBtn.setVisibility(View.VISIBLE);
                    dislikeBtn.setVisibility(View.VISIBLE);
                    likeImg.setSelected(false);
                    likeImg.setEnabled(true);
                    dislikeImg.setSelected(false);
                    dislikeImg.setEnabled(true);
                } else if (1 == likeValue) {
                    likeBtn.setVisibility(View.VISIBLE);
                    dislikeBtn.setVisibility(View.GONE);
                    likeImg.setSelected(true);
                    likeImg.setEnabled(false);
                } else if (2 == likeValue) {
                    likeBtn.setVisibility(View.GONE);
                    dislikeBtn.setVisibility(View.VISIBLE);
                    dislikeImg.setSelected(true);
                    dislikeImg.setEnabled(false);
                } else {
                    likeBtn.setVisibility(View.GONE);
                    dislikeBtn.setVisibility(View.GONE);
                }
            }

            // One listener serves both images and is attached even when the panel is hidden.
            ContinuousClickListener listener = new ContinuousClickListener() {
                @Override
                public void onContinuousClick(View v) {
                    if (WhistleUtils.checkNetwork(context, true)) {
                        // Without an es_id attribute nothing is sent.
                        String feedbackId = message.getStringAttribute("es_id", null);
                        if (feedbackId != null) {
                            final boolean isLike;
                            // Any view other than image_like counts as dislike; only the two
                            // images get this listener.
                            if (v.getId() == com.hyphenate.easeui.R.id.image_like) {
                                isLike = true;
                            } else {
                                isLike = false;
                            }

                            ApiClient apiClient = ApiClient.getInstance();
                            // "1" and "2" match the values later stored in android_custom_liked.
                            String feedbackType = isLike ? "1" : "2";
                            ResponseCallback callback = new ResponseCallback() {
                                @Override
                                public void onResponse(HttpResponse2 response) {
                                    // Only a non-null, ok DataObject counts as success; other
                                    // responses leave the message and panel unchanged.
                                    if (response.data != null && ((DataObject) response.data).isOk()) {
                                        // The stored value makes the next bind show the chosen
                                        // state. updateMessage saves it in the chat store, and the
                                        // broadcast asks the chat list to refresh.
                                        message.setAttribute("android_custom_liked", isLike ? 1 : 2);
                                        EMClient.getInstance().chatManager().updateMessage(message);
                                        BroadcastUtils.sendBroadcast("com.prirarix.whistle.chat_refresh_list");
                                        MessageToast.showText("感谢您的评价");
                                    }
                                }
                            };
                            HashMap<String, String> params = new HashMap<>();
                            params.put("feedback_id", feedbackId);
                            params.put("feedback_type", feedbackType);
                            // ObjectTypeToken7 gives the response type; the request is a GET
                            // carrying feedback_id and feedback_type, with the callback above.
                            Type type = new ObjectTypeToken7(apiClient).getType();
                            HttpExecutor.execute(new HttpResponse2(500005, "m=intelligence&a=feedback", params, callback, type, HttpRequest.HttpMethod.GET));
                        }
                    }
                }
            };

            likeImg.setOnClickListener(listener);
            dislikeImg.setOnClickListener(listener);
        }
    }

}
