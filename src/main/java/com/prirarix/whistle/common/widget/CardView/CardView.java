/*
 * Renders one app's card: a header with icon, name, unread badge, optional action button and
 * calendar toggle, an optional tab strip, and a content area holding either a template-specific
 * content view or a single status text. bindData stores the AppBean and callback, resets the
 * header and starts loadCardInfo, which takes the CardInfoBean from cardManager's cache or
 * requests it through CardLoader. Both paths end in onLoadInfoBack, which rebuilds the header, the
 * tabs (addTabs) and the content view chosen by the meta template. A scale taken from the XML
 * layout_width against the screen width shrinks margins and text sizes in initViews and is passed
 * on to content views and tabs. bindData must run before any load, because nearly every method
 * reads appBean.
 */
package com.prirarix.whistle.common.widget.CardView;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.AppCardItemBean;
import com.prirarix.whistle.common.entity.CalendarCardItemBean;
import com.prirarix.whistle.common.entity.CardInfoBean;
import com.prirarix.whistle.common.entity.CardTabsBean;
import com.prirarix.whistle.common.entity.DataCardItemBean;
import com.prirarix.whistle.common.entity.HorScrollCardItemBean;
import com.prirarix.whistle.common.entity.ImgTextCardItemBean;
import com.prirarix.whistle.common.entity.TableCardRowBean;
import com.prirarix.whistle.common.entity.TextCardItemBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.listener.AppClickListener;
import com.prirarix.whistle.common.manager.CardCacheManager;
import com.prirarix.whistle.common.utils.AppDialogUtils;
import com.prirarix.whistle.common.utils.CardPopupUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.StatisticsUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 卡片 card view */
public class CardView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = CardView.class.getSimpleName();
    protected Context context;
    /**
     * Set only by bindData and read by every load and click path, so it is null until bindData has
     * run.
     */
    public AppBean appBean;
    /**
     * Current card data, replaced by a cache hit or a network answer; it carries the selected tab,
     * current date and month-view flag from one load to the next.
     */
    protected CardInfoBean cardInfo;

    private WhistleApplication application;
    private CardCacheManager cardManager;

    /**
     * Fired only after a network answer (onLoadInfoBack(true)), never on a cache hit.
     */
    private LoadCallback loadCallback;

    /**
     * The order matters: the constructor reads index 0, which is layout_width.
     */
    private int[] layoutAttrs = {android.R.attr.layout_width, android.R.attr.layout_height};
    private final int baseHeight = 0;
    private FrameLayout contentContainer;
    private LinearLayout tabLayout;
    private LinearLayout titleLayout;
    private View tabDivider;
    private LinearLayout rootLayout;
    private ImageView iconView;
    private TextView nameView;
    private TextView unreadView;
    private TextView actionButton;
    TextView calendarToggleView;
    private TextView expandView;
    private TextView loadingView;
    /**
     * Stays -1 with the one-argument constructor, which leaves scale at 1. A layout_width of
     * match_parent also reads as -1 (LayoutParams.MATCH_PARENT), so it too turns scaling off.
     */
    private float configuredWidth = -1F;
    /**
     * Only set by the two-argument constructor; with the other one both tab widths stay 0, so
     * addTabs uses weighted tabs unless there is a single tab.
     */
    private int tabContainerWidth;
    private int tabItemMinWidth;
    /**
     * Ratio of configured width to screen width, applied through scaleSize; 1 means no scaling.
     */
    private float scale = 1F;
    /**
     * Makes updateExpandButton hide the expand text as INVISIBLE rather than GONE, so a card with
     * tabs keeps that row's space.
     */
    private boolean tabsEnabled;
    /**
     * Outer listener; the expand text calls it directly, and the content view's own expand handler
     * calls it after changing the height.
     */
    public ExpandableCardContentView.ExpandListener expandListener;
    /**
     * When false, onInterceptTouchEvent takes every touch, so no child of the card receives any.
     */
    public boolean touchEnabled = true;

    public CardView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Index 0 is layout_width because of the order in layoutAttrs; a missing width falls back
        // to MATCH_PARENT (-1).
        configuredWidth = context.obtainStyledAttributes(attrs,layoutAttrs).getLayoutDimension(0, LayoutParams.MATCH_PARENT);
        tabContainerWidth = getResources().getDimensionPixelOffset(R.dimen.main_card_tabs_container_width);
        tabItemMinWidth = getResources().getDimensionPixelOffset(R.dimen.main_card_tab_item_min_width);
        initViews();
    }

    /**
     * Reset to null on each onLoadInfoBack and reassigned for templates 1 to 7. It can hold a view
     * that was never added when the items were null or empty.
     */
    BaseCardContentView contentView;

    // 初始化视图，并按卡片宽度缩放各元素
    private void initViews() {

        this.application = WhistleApplication.getInstance();
        // The cache shared through the application instance; loadCardInfo reads it and writes
        // fresh answers back into it.
        this.cardManager = this.application.cardManager;

        // 初始化布局文件
        LayoutInflater.from(context).inflate(R.layout.card_base, this);

        // These lookups work only after the inflate above has attached card_base to this view.
        rootLayout = (LinearLayout) findViewById(R.id.ll_card_root);
        titleLayout = (LinearLayout) findViewById(R.id.ll_card_tittle);
        iconView = (ImageView) findViewById(R.id.iv_card_icon);
        nameView = (TextView) findViewById(R.id.tv_card_name);
        unreadView = (TextView) findViewById(R.id.tv_card_unread);
        calendarToggleView = (TextView) findViewById(R.id.tv_toggle_calendar);
        actionButton = (TextView) findViewById(R.id.tv_action_btn);
        tabDivider = findViewById(R.id.view_card_tab_divider);
        contentContainer = (FrameLayout) findViewById(R.id.fl_card_content);
        // Menu taps go to onClick, which opens the card popup menu.
        findViewById(R.id.iv_card_menu).setOnClickListener(this);
        expandView = (TextView) findViewById(R.id.tv_card_exp);

        // 根据卡片配置的宽度，将卡片中所有元素的尺寸进行转换
        if (configuredWidth != -1F) {
            // 计算当前卡片的缩放比例
            scale = configuredWidth / AppDialogUtils.getScreenSize((android.app.Activity) context).x;
            context.getResources().getDimension(R.dimen.card_padding_both_side);
            // 卡片标题距离左边距离
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
            // Margins and paddings here start as the layout's values in pixels and are scaled in
            // place, so this block must run exactly once per view.
            titleParams.leftMargin = scaleSize(titleParams.leftMargin);
            // 卡片标题距离上边距离
            titleLayout.setPadding(0, scaleSize(titleLayout.getPaddingTop()), 0, 0);
            titleLayout.requestLayout();

            // 卡片图标尺寸
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
            iconParams.width = scaleSize(iconParams.width);
            iconParams.height = scaleSize(iconParams.height);
            iconView.requestLayout();

            // 卡片名称距离左边的距离
            LinearLayout.LayoutParams nTitleParams = (LinearLayout.LayoutParams) nameView.getLayoutParams();
            nTitleParams.leftMargin = scaleSize(nTitleParams.leftMargin);

            // 调整文本
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(nameView.getTextSize()));
            unreadView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(unreadView.getTextSize()));
            calendarToggleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(calendarToggleView.getTextSize()));
            actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(actionButton.getTextSize()));

            // One scaled bottom margin shared by the content area and the expand text below it.
            int height = scaleSize(getResources().getDimension(R.dimen.card_open_margin_bottom));

            LinearLayout.LayoutParams cParrams = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
            cParrams.bottomMargin = height;
            contentContainer.requestLayout();

            LinearLayout.LayoutParams eParams = (LinearLayout.LayoutParams) expandView.getLayoutParams();
            eParams.bottomMargin = height;
            expandView.requestLayout();
            expandView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(expandView.getTextSize()));

        }
    }

    // 根据卡片url获取卡片信息
    final void loadCardInfo() {
        LogUtils.info(TAG, "---loadCardInfo----- app name :  " + appBean.getApp_name());
        LogUtils.info(TAG, "---loadCardInfo----- card url  :  " + appBean.getCard_url());

        // 获取缓存的
        CardInfoBean info = cardManager.getCachedCardInfo(CardLoader.getInstance().buildCacheKey(appBean.getCard_url(), buildQueryParams()));
        if (info != null) {
            LogUtils.info(TAG, "---loadCardInfo-----CardInfoBean:  " + info.toString());
            // The tab index and chosen date are copied from the object being replaced, so a cache
            // hit does not reset what the user selected.
            CardInfoBean old = cardInfo;
            int currentTab = old != null ? old.getCurrentTab() : 0;
            info.setCurrentTab(currentTab);
            if (old != null && old.getCurrentDate() != null) {
                info.setCurrentDate(old.getCurrentDate());
            }
            cardInfo = info;
            LogUtils.error(TAG, "before load info back " + "没有没有调接口的 : " + cardInfo.toString());

            // false keeps loadCallback silent for cache hits.
            onLoadInfoBack(false);
        } else {
            if (!WhistleUtils.isNetworkAvailable(context)) {
                // With no cache and no network the empty text is shown; cardInfo may be null here,
                // which getEmptyText absorbs by falling back to the default wording.
                showState(LoadState_EMPTY);
            } else {
                if (TextUtils.isEmpty(appBean.getCard_url())) {
                    LogUtils.info(TAG, "----- app bean card  url is null  show error");
                    showState(LoadState_LOAD_ERROR);
                } else {
                    // The loading text stays until the callback's onLoadInfoBack removes it.
                    showState(LoadState_LOADING);

                    HashMap<String, String> param = new HashMap<>();
                    if (cardInfo != null && cardInfo.getTabs() != null) {
                        param.put("tab", String.valueOf(cardInfo.getCurrentTab()));
                    }
                    String current = appBean.getCard_url();

                    CardLoader.getInstance().requestCardInfo(current, buildQueryParams(), new ResponseCallback() {
                        @Override
                        public void onResponse(HttpResponse2 mResult) {
                            // An answer for an app this view no longer shows (a recycled row) is dropped.
                            if (!current.equals(appBean.getCard_url())) {
                                return;
                            }
                            LogUtils.error(TAG, "--- loadCardInfo: " + mResult.data);
                            LogUtils.error(TAG, "--- loadCardInfo: " + mResult.query);

                            // Only an answer carrying a CardInfoBean replaces cardInfo, and any other
                            // answer clears it to show the error state. A failed request (a
                            // DataObject) keeps the previous cardInfo, which is then redrawn.
                            if (!(mResult.data instanceof DataObject)) {
                                boolean b = mResult.data instanceof CardInfoBean;
                                if (b) {
                                    CardInfoBean info = (CardInfoBean) mResult.data;
                                    // Only the tab index is copied onto the fresh object; unlike
                                    // the cache branch, the current date is not.
                                    info.setCurrentTab(cardInfo != null ? cardInfo.getCurrentTab() : 0);
                                    cardInfo = info;
                                } else {
                                    LogUtils.info(TAG, "--- loadCardInfo mResult : null null null");
                                    cardInfo = null;
                                }
                                // This key must equal the lookup key in the first branch, or later
                                // loads miss the cache. It is built from mResult.query, which is the
                                // card url that was requested.
                                String redisKey = CardLoader.getInstance().buildCacheKey(mResult.query, buildQueryParams());
                                if (cardInfo != null) {
                                    LogUtils.error("jdoe", "url 2:   " + mResult.query);
                                    CardCacheManager cardManager = CardView.this.cardManager;
                                    CardInfoBean cardInfoBean = cardInfo;
                                    // The stored value is the same object as cardInfo, so later
                                    // changes to cardInfo (tab, month view) also show in this
                                    // in-memory entry. saveCardData then persists the map.
                                    cardManager.cards.put(redisKey, cardInfoBean);
                                    cardManager.saveCardData();
                                    LogUtils.error("jdoe", "before load info back " + "调接口的 : " + mResult.query);
                                    LogUtils.error("jdoe", "before load info back " + "调接口的 : " + cardInfo.toString());
                                    LogUtils.error(TAG, "--- loadCardInfo mResult :   " + cardInfo.toString());
                                } else {
                                    LogUtils.info(TAG, "--- loadCardInfo mResult : null null null");
                                }

                            } else {
                                LogUtils.info(TAG, "--- loadCardInfo  : other error   ");
                            }

                            // This runs for every response for the card shown, including
                            // non-200, and true lets loadCallback fire.
                            onLoadInfoBack(true);
                        }
                    });

                }
            }
        }
    }

    /**
     * Example: a card with tabs and tab 2 selected gives {"tab":"2"}; a card without tabs, or no
     * cardInfo yet, gives an empty map.
     */
    private HashMap<String, String> buildQueryParams() {
        HashMap<String, String> param = new HashMap<>();
        int currentTab = cardInfo == null ? 0 : cardInfo.getCurrentTab();
        if (cardInfo != null && cardInfo.getTabs() != null) {
            param.put("tab", String.valueOf(currentTab));
        }
        return param;
    }

    /**
     * onlyLoadState is true only for network answers, and it gates loadCallback at the end.
     */
    private void onLoadInfoBack(boolean onlyLoadState) {
        // The status text is detached first, so a successful build never leaves it beside the
        // content.
        contentContainer.removeView(loadingView);
        if (cardInfo == null) {
            LogUtils.info(TAG, "-----card info is null  show error");
            showState(LoadState_LOAD_ERROR);
        } else {
            LogUtils.info(TAG, "---onLoadInfoBack---title name:  " + appBean.getApp_name());
            // Template 6 is the one that creates CalendarCardView below, and only it shows the
            // week/month toggle.
            if (cardInfo.getMeta() != null && cardInfo.getMeta().getTemplate() == 6) {
                calendarToggleView.setVisibility(View.VISIBLE);
                // The label names the mode the tap switches to: month view shows the weekly label,
                // week view the monthly one.
                calendarToggleView.setText(cardInfo != null && cardInfo.isMonthViewMode()
                                                  ? context.getResources().getString(R.string.calendar_weekly_view)
                                                  : context.getResources().getString(R.string.calendar_monthly_view));
                calendarToggleView.setOnClickListener(new ContinuousClickListener(1000) {
                    @Override
                    public void onContinuousClick(View v) {
                        if (contentView instanceof CalendarCardView) {
                            // toggleViewMode returns the new mode. It is stored in cardInfo so the
                            // label is right when the card is rebuilt, and the height is reset
                            // because the two modes differ in size.
                            boolean value = ((CalendarCardView) contentView).toggleViewMode();
                            calendarToggleView.setText(value ? context.getResources().getString(R.string.calendar_weekly_view)
                                                               : context.getResources().getString(R.string.calendar_monthly_view));

                            cardInfo.setMonthViewMode(value);

                            // Expanded cards use getCardHeight and collapsed ones getCardWidth,
                            // the same rule used when the view is first added.
                            int height = appBean.isExpand() ? contentView.getCardHeight() : contentView.getCardWidth();
                            contentView.getLayoutParams().height = height;
                            contentView.requestLayout();
                        }
                    }
                });
            } else {
                calendarToggleView.setVisibility(View.GONE);
            }
            LogUtils.info(TAG, "---initCard---title name:  " + appBean.getApp_name() + "   cardInfo:  " + cardInfo.toString());
            CardInfoBean.ConfigBean global = cardInfo.getGlobal();
            if (global != null) {
                int tips = global.getTips();
                // Example: tips 0 hides the badge, 5 shows "5", 150 shows "99+".
                int visibility = tips > 0 ? View.VISIBLE : View.GONE;
                unreadView.setVisibility(visibility);
                String unread = tips > 99 ? "99+" : String.valueOf(tips);
                unreadView.setText(unread);
            } else {
                unreadView.setVisibility(View.GONE);
            }

            if (global != null && global.getAction() != null) {
                actionButton.setVisibility(View.VISIBLE);
                final CardInfoBean.ActionBean action = global.getAction();
                actionButton.setText(action.getName());
                // The click handler is attached only when the action has a url.
                if (!TextUtils.isEmpty(action.getUrl())) {
                    actionButton.setOnClickListener(new AppClickListener(getContext(), appBean) {
                        @Override
                        public void onClick(View v) {
                            // The unread count is cleared through cardManager only after
                            // skipApplication reports success.
                            boolean skipSuccess = super.skipApplication(action);
                            if (skipSuccess && actionButton != null && application != null) {
                                CardInfoBean.ConfigBean global = cardInfo.getGlobal();

                                if (global != null) {
                                    int tips = global.getTips();
                                    // The condition reduces to tips > 0; the OPEN_YUNBANGONG app
                                    // keeps its count after the action.
                                    if ((tips == 1 || tips > 0) && !AppBean.OPEN_YUNBANGONG.equals(appBean.getApplication_id())) {
                                        cardManager.updateTips(appBean.getCard_url(), 0);
                                    }
                                }
                            }
                        }
                    });
                }
            } else {
                actionButton.setVisibility(View.GONE);
            }

            tabsEnabled = cardInfo.getTabs() != null && cardInfo.getTabs().hasTabs();
            if (tabsEnabled) {
                // This can be overridden by updateExpandButton at the end of this method, which
                // sets the final visibility.
                expandView.setVisibility(VISIBLE);
            }
            // A strip from an earlier load is removed by its id before addTabs inserts a new one,
            // so reloads do not stack strips.
            View oldTabsContainer = rootLayout.findViewById(R.id.main_card_tabs_container);
            if (oldTabsContainer != null) {
                rootLayout.removeView(oldTabsContainer);
                tabDivider.setVisibility(GONE);
            }
            CardTabsBean tabsBean = cardInfo.getTabs();
            if (tabsBean != null && tabsBean.hasTabs()) {
                addTabs();
            }
            contentView = null;
            LogUtils.debug(TAG, "addContentView   cardInfo :  " + cardInfo.toString());
            if (cardInfo != null && cardInfo.getMeta() != null) {
                int tempate = cardInfo.getMeta().getTemplate();
                LogUtils.debug(TAG, "addContentView view  card type :  " + tempate);
                // Only templates 1 to 7 have a content class; any other value, including 0, shows
                // the error text.
                if (tempate > 0 && tempate <= 7) {
                    // This placeholder is always replaced by one of the cases below, since the
                    // range was checked above.
                    contentView = new BaseCardContentView(context);
                    List items = new ArrayList();
                    switch (tempate) {
                        case 1:
                            contentView = new TextCardView(context);
                            items = cardInfo.getData(TextCardItemBean.class);
                            break;
                        case 2:
                            contentView = new ImgTextCardView(context);
                            items = cardInfo.getData(ImgTextCardItemBean.class);
                            break;
                        case 3:
                            contentView = new HorScrollCardView(context);
                            items = cardInfo.getData(HorScrollCardItemBean.class);
                            break;
                        case 4:
                            contentView = new TableCardView(context);
                            items = cardInfo.getData(TableCardRowBean.class);
                            break;
                        case 5:
                            contentView = new DataCardView(context);
                            items = cardInfo.getData(DataCardItemBean.class);
                            break;
                        case 6:
                            contentView = new CalendarCardView(context);
                            items = cardInfo.getData(CalendarCardItemBean.class);
                            break;
                        case 7:
                            contentView = new AppCardView(context);
                            items = cardInfo.getData(AppCardItemBean.class);
                            break;
                        default:
                            break;
                    }
                    // A null list means the data could not be read as the template's item type,
                    // which is an error. An empty list shows the empty text, except for the
                    // calendar, which is drawn even with no items.
                    if (items == null) {
                        LogUtils.info(TAG, "-----addContentView data is null  show error");
                        showState(LoadState_LOAD_ERROR);
                    } else if (items.size() == 0 && tempate != 6) {
                        LogUtils.info(TAG, "-----addContentView data is empty");
                        showState(LoadState_EMPTY);
                    } else {
                        // appBean, cardInfo and scale are handed over before setItems, so they are
                        // in place when the items arrive.
                        contentView.setAppBean(appBean);
                        contentView.setCardInfo(cardInfo);
                        contentView.setScale(scale);
                        contentView.setItems(items);
                        // The expand state lives on appBean, not on the view, so it survives
                        // rebinding and reloads of the same app.
                        contentView.expandListener = new BaseCardContentView.ExpandListener() {
                            @Override
                            public void onExpandClick() {
                                if (contentView instanceof ExpandableCardContentView) {
                                    boolean expanded = !appBean.isExpand();
                                    appBean.setExpand(expanded);
                                    ExpandableCardContentView expandableCardView = (ExpandableCardContentView) contentView;
                                    // Only expandable views get setExpanded; the height change
                                    // below applies to every ExpandableCardContentView.
                                    if (expandableCardView.expandable) {
                                        expandableCardView.setExpanded(expanded);
                                    }
                                    contentView.getLayoutParams().height = expanded ? contentView.getCardHeight() : contentView.getCardWidth();
                                    contentView.requestLayout();
                                    updateExpandButton();
                                    if (expandListener != null) {
                                        expandListener.onExpand();
                                    }
                                }
                            }
                        };
                        // Restores the saved expand state on a freshly created view before it is
                        // measured.
                        if (contentView instanceof ExpandableCardContentView && ((ExpandableCardContentView) contentView).expandable) {
                            ((ExpandableCardContentView) contentView).setExpanded(appBean.isExpand());
                        }

                        // Clears the status text or the previous content view so only the new one
                        // remains.
                        contentContainer.removeAllViews();
                        // Example: a collapsed card is sized by getCardWidth, and an expanded one
                        // by getCardHeight.
                        int height = appBean.isExpand() ? contentView.getCardHeight() : contentView.getCardWidth();
                        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
                        p.leftMargin = contentView.getCardPadding();
                        p.rightMargin = contentView.getCardPadding();
                        contentView.setLayoutParams(p);
                        contentContainer.addView(contentView);
                        LogUtils.info(TAG, "-----addContentView finish    " + cardInfo.toString());
                    }
                } else {
                    LogUtils.info(TAG, "-----addContentView template illegal  show error");
                    showState(LoadState_LOAD_ERROR);
                }
            } else {
                LogUtils.info(TAG, "----- addContentView cardInfo or meta is null  show error");
                showState(LoadState_LOAD_ERROR);
            }
            // Runs on every path, so the expand text also updates when a status text replaced the
            // content.
            updateExpandButton();
            LogUtils.error(TAG, "--- loadCardInfo onLoadInfoBack : " + cardInfo.toString());
            // Only network answers notify the callback; cache hits and the state-only paths above
            // do not.
            if (onlyLoadState && loadCallback != null) {
                LogUtils.info(TAG, "--- loadCardInfo onLoadInfoBack :  notify");
                loadCallback.onLoaded();
            }
        }
    }

    /**
     * Builds one tab per entry and inserts the strip into rootLayout at child index 1. The id it
     * gets is what bindData and onLoadInfoBack look up to remove it.
     */
    private void addTabs() {
        final List<CardTabsBean.TabBean> datas = cardInfo.getTabs().getData();
        // Scrolling is used when the minimum widths exceed the container, or when there is a
        // single tab. Example: container 900, minimum 200, five tabs gives 1000 > 900, so each tab
        // gets a fixed scaled width of 200; three tabs gives 600 <= 900, so the tabs share the
        // width equally.
        boolean needScrollView = tabContainerWidth < tabItemMinWidth * datas.size() || datas.size() == 1;
        int itemW = 0;
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.leftMargin = scaleSize(getResources().getDimensionPixelSize(R.dimen.common_padding_left_right));
        linearLayoutParams.rightMargin = scaleSize(getResources().getDimensionPixelSize(R.dimen.common_padding_left_right));
        tabLayout = new LinearLayout(context);
        tabLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        if (needScrollView) {
            itemW = scaleSize(tabItemMinWidth);
        }
        for (int i = 0; i < datas.size(); i++) {
            CardTabsBean.TabBean tab = datas.get(i);
            final int index = i;
            boolean isCurrentSelected = index == cardInfo.getCurrentTab();
            LinearLayout tabView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_card_tab, null);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemW, LayoutParams.WRAP_CONTENT);
            itemParams.width = itemW;
            // A width of 0 with weight 1 splits the row equally among the tabs; this is used only
            // when the tabs are not scrolled.
            if (itemW == 0) {
                itemParams.weight = 1F;
            }
            tabView.setLayoutParams(itemParams);

            String text = TextUtils.isEmpty(tab.getName()) ? "" : tab.getName();
            // Names longer than four characters are cut to their first four, for example "Monthly"
            // becomes "Mont".
            if (text.length() > 4) {
                text = text.substring(0, 4);
            }
            TextView tabText = (TextView) tabView.findViewById(R.id.tv_tab_name);
            // The unscaled natural height is measured first so the scaled height can be set from
            // it.
            tabText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            tabText.setHeight(scaleSize(tabText.getMeasuredHeight()));
            tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(tabText.getTextSize()));
            tabText.setText(text);
            // Changing the tab first updates cardInfo, so loadCardInfo builds the new tab's cache
            // key and either shows the cached data or requests it.
            tabText.setOnClickListener(new ContinuousClickListener(2000) {
                @Override
                public void onContinuousClick(View v) {
                    cardInfo.setCurrentTab(index);
                    loadCardInfo();
                }
            });
            // Marks the tab that matches cardInfo's current tab index.
            tabView.findViewById(R.id.card_ind).setSelected(isCurrentSelected);
            tabLayout.addView(tabView);
        }
        if (needScrollView) {
            HorizontalScrollView hsView = new HorizontalScrollView(context);
            hsView.setHorizontalScrollBarEnabled(false);
            hsView.setLayoutParams(linearLayoutParams);
            // Each branch puts the shared id on whichever view is the outermost, so removal finds
            // the strip whether or not it scrolls.
            hsView.setId(R.id.main_card_tabs_container);
            hsView.addView(tabLayout);
            rootLayout.addView(hsView, 1);
        } else {
            tabLayout.setId(R.id.main_card_tabs_container);
            tabLayout.setLayoutParams(linearLayoutParams);
            rootLayout.addView(tabLayout, 1);
        }
        tabDivider.setVisibility(VISIBLE);
    }

    /**
     * Shows show_less or show_more from appBean.isExpand only for expandable content views. The
     * text's click goes straight to the outer expandListener, and is bound only when one is set.
     */
    public final void updateExpandButton() {
        if (contentView != null && contentView instanceof ExpandableCardContentView && ((ExpandableCardContentView) contentView).expandable) {
            String text = appBean.isExpand() ?
                          getResources().getString(R.string.show_less) : getResources().getString(R.string.show_more);
            expandView.setVisibility(View.VISIBLE);
            expandView.setText(text);
            if (expandListener != null) {
                expandView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        expandListener.onExpand();
                    }
                });
            }
        } else {
            // No expandable content: with tabs the text stays INVISIBLE, so it keeps its space;
            // without tabs it is GONE.
            int visibility = tabsEnabled ? View.INVISIBLE : View.GONE;
            expandView.setVisibility(visibility);
        }
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            // Returning true sends the whole gesture to this view, so buttons and content inside
            // the card receive none of it.
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.iv_card_menu) {
            // Passes this card to the popup so the menu actions can work on it.
            CardPopupUtils.showCardMenuDefault(context, v, this);
        }
    }

    private static final int LoadState_LOAD_ERROR = 2;
    private static final int LoadState_LOADING = 1;
    private static final int LoadState_EMPTY = 3;
    /**
     * Replaces whatever is in the content area with one status text, which is created once with
     * scaled size and then reused, only its wording changing.
     */
    private void showState(int state) {
        contentContainer.removeAllViews();
        if (loadingView == null) {
            // The height is scaled and rounded like scaleSize. Example: 60 px at scale 0.5 gives
            // 30.
            int height = (int) (context.getResources().getDimension(R.dimen.card_loading_view_height) * scale + 0.5);
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.card_common_content_padding_left);

            FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            TextView loadView = new TextView(context);
            loadView.setLayoutParams(lParams);
            loadView.setPadding(padding, padding, padding, padding);
            loadView.setGravity(Gravity.CENTER);
            // Example: at scale 0.5 the text is 6dp.
            loadView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12 * scale);
            loadView.setTextColor(Color.parseColor("#666666"));
            loadView.setText("Loading ... ...");
            loadingView = loadView;
        }
        switch (state) {
            case LoadState_LOADING:
                loadingView.setText(R.string.card_wording_loading);
                break;
            case LoadState_LOAD_ERROR:
                loadingView.setText(R.string.card_wording_error);
                break;
            case LoadState_EMPTY:
                loadingView.setText(getEmptyText());
                break;
            default:
                break;
        }
        // removeAllViews above detached the reused view, so it can be added again without already
        // having a parent.
        contentContainer.addView(loadingView);
    }

    /**
     * Returns the theme's first no-data line, joined to the second with CRLF when the second is
     * non-empty. Example: ["No tasks","Add one"] gives "No tasks\r\nAdd one".
     */
    private String getEmptyText() {
        String errorWord = context.getResources().getString(R.string.card_wording_empty);
        try {
            String defaultDesc = null;
            if (cardInfo.getGlobal() != null &&
                cardInfo.getGlobal().getTheme() != null &&
                cardInfo.getGlobal().getTheme().getNoDataText() != null &&
                cardInfo.getGlobal().getTheme().getNoDataText().size() != 0) {
                List<String> noDataDescs = cardInfo.getGlobal().getTheme().getNoDataText();
                defaultDesc = noDataDescs.get(0);
                if (noDataDescs.size() > 1 && !TextUtils.isEmpty(noDataDescs.get(1))) {
                    defaultDesc = noDataDescs.get(0) + "\r\n" + noDataDescs.get(1);
                }
            } else {
                return errorWord;
            }
            errorWord = defaultDesc;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty first entry also falls back to the default wording.
        return TextUtils.isEmpty(errorWord) ? context.getResources().getString(R.string.card_wording_empty) : errorWord;
    }

    /**
     * Re-binds a view that may be reused for another app: it resets the header parts and removes
     * old tabs before loading. cardInfo is not cleared, so the first cache key and the carried tab
     * come from whatever card this view last showed.
     */
    public final void bindData(@NonNull AppBean app, LoadCallback callback) {
        this.loadCallback = callback;

        appBean = app;
        LogUtils.info(TAG, "----set app bean:  " + app.getApp_name());
        LogUtils.info(TAG, "---initData---title name:  " + appBean.getApp_name());
        nameView.setText(appBean.getApp_name());

        Context context = this.context;
        String url = appBean.getIcon();
        ImageView imageView = iconView;
        int roundness = getResources().getDimensionPixelOffset(R.dimen.card_title_icon_radius);
        // Loads the icon with rounded corners, showing the default app drawable while loading and
        // on failure.
        Glide.with(context).asBitmap().load(url).apply(RequestOptions.bitmapTransform(new RoundedCorners(roundness))
                                                .placeholder(com.prirarix.baselib.R.drawable.app_def)
                                                .error(com.prirarix.baselib.R.drawable.app_def))
                                                .into(imageView);

        unreadView.setVisibility(GONE);
        calendarToggleView.setVisibility(GONE);
        actionButton.setVisibility(GONE);
        tabDivider.setVisibility(GONE);
        View oldTabsContainer = rootLayout.findViewById(R.id.main_card_tabs_container);
        if (oldTabsContainer != null) {
            rootLayout.removeView(oldTabsContainer);
        }

        // Loading starts before the title click listener is attached, so that listener is set even
        // when loading fails.
        loadCardInfo();
        titleLayout.setOnClickListener(new AppClickListener(getContext(), app) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Logs a statistics event under "072" with the app name after AppClickListener's
                // own click handling.
                StatisticsUtils.onEvent(context, "072", StatisticsUtils.buildParams(app.getApp_name()));
            }
        });
    }

    private int scaleSize(float size) {
        // Adding 0.5 before truncating rounds positive sizes to the nearest pixel. Example: 15 at
        // scale 0.5 gives 7.5 + 0.5 = 8.
        return (int) (size * scale + 0.5);
    }

    /**
     * onLoaded runs only after a network answer for the card currently shown.
     */
    public interface LoadCallback {
        void onLoaded();
    }
}
