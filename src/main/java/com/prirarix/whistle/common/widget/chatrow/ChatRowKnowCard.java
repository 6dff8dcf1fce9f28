/*
 * Renders a knowledge card message. The text body becomes the title, and the "action_info" JSON
 * array attribute is parsed into KnowCardBean items. Each item is mapped by its type to a view,
 * and the views are stacked in a vertical LinearLayout inside the center container. The "see
 * detail" button opens the message's "url" attribute. Every setup call rebuilds the container
 * contents and then calls handleMessageStatus, even when parsing fails.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.TextFormatUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.chat.model.KnowCardBean;
import com.prirarix.whistle.module.chat.utils.KnowCardViews;

import java.util.List;

/**
 * 知识卡片消息
 */
public final class ChatRowKnowCard extends AppChatRow {

    private TextView titleView;
    private ViewGroup centerContainer;

    public ChatRowKnowCard(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout
                .ease_row_received_know_card : R.layout.ease_row_sent_know_card, this);
    }

    @Override
    protected void onFindViewById() {
        titleView = (TextView) findViewById(R.id.tv_know_title);
        centerContainer = (ViewGroup) findViewById(R.id.center_container);
        // The url is read when the click happens, with an empty default, so a missing attribute
        // passes an empty string to openUrl.
        findViewById(R.id.btn_see_detail).setOnClickListener(new ContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                WhistleUtils.openUrl(context, message.getStringAttribute("url", ""));
            }
        });
    }

    @Override
    public void onSetUpView() {
        // The body is cast to a text body outside the try block, so this row expects text messages
        // only.
        EMTextMessageBody body = (EMTextMessageBody) message.getBody();
        titleView.setText(body.getMessage());

        try {
            // A failure here happens before removeAllViews, so views from an earlier binding stay
            // in the container.
            String s = message.getJSONArrayAttribute("action_info").toString();
            LogUtils.error("-------------WhistleChatRowKnowCard：  ", s);
            List<KnowCardBean> knowCardList = (List<KnowCardBean>) JsonUtils.fromJson(s, new TypeToken<List<KnowCardBean>>() {
            }.getType());
            // Clearing first keeps repeated setup calls from stacking a second card layout.
            centerContainer.removeAllViews();
            // A null or empty list leaves the container empty.
            if (!CollectionUtils.isEmpty(knowCardList)) {
                LinearLayout cardLayout = new LinearLayout(WhistleApplication.getInstance());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                cardLayout.setOrientation(LinearLayout.VERTICAL);
                cardLayout.setLayoutParams(params);
                cardLayout.removeAllViews();
                // 最多显示前 4 项
                for (KnowCardBean bean : (knowCardList.size() > 3 ? knowCardList.subList(0, 4) : knowCardList)) {
                    // The switch is on a String, so a null type throws here. The catch below then
                    // skips adding the card layout entirely, including items that were already
                    // built.
                    switch (bean.getType()) {
                        case "process": {
                            View itemView = LayoutInflater.from(WhistleApplication.getInstance())
                                    .inflate(R.layout.item_know_card_flow, null);
                            TextView itemTitle = (TextView) itemView.findViewById(R.id.item_title);
                            TextView step1View = (TextView) itemView.findViewById(R.id.item_1_text);
                            TextView step2View = (TextView) itemView.findViewById(R.id.item_2_text);
                            TextView step3View = (TextView) itemView.findViewById(R.id.item_3_text);
                            View divider1 = itemView.findViewById(R.id.divider_ver_1);
                            View divider2 = itemView.findViewById(R.id.divider_ver_2);
                            View divider3 = itemView.findViewById(R.id.divider_ver_3);
                            itemTitle.setText(bean.getTitle());
                            // The content is parsed as an array of strings, and missing steps are
                            // filled with empty strings. For example, ["A", "B"] gives step1 A,
                            // step2 B and step3 "".
                            List steps = KnowCardViews.parseContentArray(bean, String[].class);
                            String step1 = !CollectionUtils.isEmpty(steps) ? (String) steps.get(0) : "";
                            String step2;
                            if (!CollectionUtils.isEmpty(steps) && steps.size() > 1) {
                                step2 = (String) steps.get(1);
                            } else {
                                step2 = "";
                            }
                            String step3;
                            if (!CollectionUtils.isEmpty(steps) && steps.size() > 2) {
                                step3 = (String) steps.get(2);
                            } else {
                                step3 = "";
                            }
                            // Each call pairs a step with the step after it, and the third step,
                            // which has no successor, gets an empty string.
                            KnowCardViews.bindOptionalText(step1View, divider1, step1, step2);
                            KnowCardViews.bindOptionalText(step2View, divider2, step2, step3);
                            KnowCardViews.bindOptionalText(step3View, divider3, step3, "");
                            cardLayout.addView(itemView);
                            break;
                        }
                        case "text": {
                            View itemView = LayoutInflater.from(WhistleApplication.getInstance())
                                    .inflate(R.layout.item_know_card_txt, null);
                            TextView itemTitle = (TextView) itemView.findViewById(R.id.item_title);
                            TextView itemText = (TextView) itemView.findViewById(R.id.item_text);
                            itemTitle.setText(bean.getTitle());
                            // An empty string hides the text view; any other content is formatted
                            // by TextFormatUtils before it is shown.
                            String content = bean.getContent().toString();
                            if (TextUtils.isEmpty(content)) {
                                itemText.setVisibility(View.GONE);
                            } else {
                                itemText.setVisibility(View.VISIBLE);
                                itemText.setText(TextFormatUtils.formatContent(content));
                            }
                            cardLayout.addView(itemView);
                            break;
                        }
                        // Hyperlink and location items share createLinerCard, and app, enclosure
                        // and pic items share createCard.
                        case "hyperlink":
                        case "location":
                            cardLayout.addView(KnowCardViews.createLinerCard(bean));
                            break;
                        case "app":
                        case "enclosure":
                        case "pic":
                            cardLayout.addView(KnowCardViews.createCard(bean));
                            break;
                        // Items of unknown types are skipped without a view.
                        default:
                            break;
                    }
                }
                // The card layout is attached only when the list had items.
                centerContainer.addView(cardLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        handleMessageStatus();
    }

    @Override
    protected void onBubbleClick() {
    }

}
