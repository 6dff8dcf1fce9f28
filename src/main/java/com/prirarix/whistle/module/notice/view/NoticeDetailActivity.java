/*
 * Shows one notice in full, from the title and sender down to the body, date and location,
 * attachments, images and the feedback (receipt) form. loadNotice works out which notice to show
 * from the launching Intent, prefers the locally cached copy, and asks the server when the cache
 * is missing or incomplete; bindNotice then fills every view from the notice field and the parsed
 * NoticeContentBean. Both onCreate and onNewIntent run this path. The title "more" menu offers
 * collect, share, relay and copy link. Relay picks receivers in SelectUserActivity and returns to
 * onActivityResult with request code 1001. Scroll callbacks slide topPanel, and a global layout
 * listener infers the soft keyboard from scroll view height changes.
 */
package com.prirarix.whistle.module.notice.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.prirarix.baselib.image.GlideRequestManager;
import com.prirarix.baselib.image.ImageLoader2;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.baselib.widget.StatusBarUtils;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.config.AppConfig;
import com.prirarix.whistle.common.entity.GetMessageInfoResult;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.entity.NoticeFileInfo;
import com.prirarix.whistle.common.entity.ReceiptBean;
import com.prirarix.whistle.common.entity.ReceiptOptBean;
import com.prirarix.whistle.common.entity.ReceiverBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.manager.RelayDialogHelper;
import com.prirarix.whistle.common.manager.SelectionManager;
import com.prirarix.whistle.common.utils.AppDialogUtils;
import com.prirarix.whistle.common.utils.AppUtils;
import com.prirarix.whistle.common.utils.BlurUtils;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.baselib.util.DensityUtils;
import com.prirarix.whistle.common.utils.FileUploader;
import com.prirarix.whistle.common.utils.FileUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.StatisticsUtils;
import com.prirarix.whistle.common.utils.TextFormatUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.CopyEditText;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.common.widget.CustomScrollView;
import com.prirarix.whistle.common.widget.SharePopupWindow;
import com.prirarix.whistle.module.contact.view.SelectUserActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 通知详情
 */
public class NoticeDetailActivity extends SwipeBackActivity implements View.OnClickListener, CustomScrollView.OnScrollListener {
    /**
     * Its scroll events reach onScroll through scrollListener, and its measured height is what
     * layoutListener compares to decide whether the soft keyboard is showing.
     */
    private CustomScrollView scrollView;
    /**
     * Set by loadNotice from whichever Intent shape launched the screen; it drives the
     * notification-clear broadcast, markRead, the cached lookup and the read count. It can be null
     * when the expected extra is absent.
     */
    private String msgId;  // 消息id

    /**
     * Receives one ImageView per image path from bindImages; onNewIntent empties it before
     * reloading so images from the previous notice do not pile up.
     */
    private ViewGroup imageContainer;
    private CustomHeadView headView; // 头像控件

    private TextView dateView;

    private TextView locationView;

    private TextView titleView; // 标题控件
    private TextView timeView; // 时间控件
    /**
     * Plain-text body; bindNotice shows exactly one of this and richWebView, depending on whether
     * the content is a rich message.
     */
    TextView contentView; // 正文内容控件
    /**
     * Used only for rich messages; the page gets this activity exposed to JavaScript as
     * "imageListener", so setImagePaths and openImage are callable from the page.
     */
    WebView richWebView; // 富文本内容
    private TextView senderView; // 通知签名
    /**
     * Hidden for mark-type notices; the receipt form below handles receipt-type notices instead.
     */
    private TextView receiptButton; // 标识已阅按钮
    private TextView receiptTitleView; // 反馈标题控件
    /**
     * Submits the chosen option; once a receipt is recorded it is disabled and relabelled as
     * submitted, or hidden entirely for the sender's own notice.
     */
    TextView confirmReceiptButton; // 确认反馈
    /**
     * Children are built by buildReceiptOptions: one RadioButton per option, each followed by an
     * EditText when extra info is enabled. Child positions therefore alternate button, box,
     * button, box, and every index calculation against this group depends on that layout.
     */
    RadioGroup receiptOptionGroup; // 反馈单选框组
    private View receiptPanel;
    /**
     * Shown only to receivers of a receipt notice with options; clicking it scrolls to the bottom,
     * and its visibility decides whether receiptPanelHeight is 48 or 76 dp.
     */
    private View receiptGuide;
    /**
     * Given a minimum height after layout so the body fills the space left by the title, footer
     * and receipt panel.
     */
    View contentPanel;


    View titlePanel;
    /**
     * Measured in layoutListener on every layout pass to refresh footerHeight.
     */
    private View dateReceiptPanel;
    private TextView readCountView; // 阅读数

    // Intent转Bean的显示内容对象

    NoticeBean notice;
    /**
     * Parsed from notice.getMsg_content() in bindNotice; setImagePaths later replaces its image
     * list, and relaying sets its hide-sender flag before serialising it.
     */
    private NoticeContentBean noticeContent;

    /**
     * Comes from the "isMine" extra. When true, the collect entry is hidden, the confirm button is
     * removed, and the receipt options are disabled rather than selectable.
     */
    private boolean isMine = false; // 是否是具体的我的发布的通知
    /**
     * True only for ACTION_VIEW launches. On the server's status 60025 such a launch shows an
     * alert and closes, instead of binding the cached copy.
     */
    boolean openedByLink = false; // 是否通过链接打开

    /**
     * Image URLs or paths shown under the body; bindNotice swaps in the content bean's own list
     * when present, and bindImages and the click preview both read it.
     */
    private ArrayList<String> imagePaths; // 显示图片路径
    private List<String> etLinks; // 特殊链接
    /**
     * Attachments of the current content; bindFiles maps them in order onto the fixed file slots
     * of the layout.
     */
    private List<NoticeFileInfo> files;// 显示文件

    /**
     * Loading dialog shown while a relay request runs; it is dismissed in the callback's onFinish,
     * when no receivers were chosen, or when building the request throws.
     */
    Dialog relayDialog; // 转发弹出的提示框

    /**
     * Registered in onCreate for the cancel and authority-changed actions and unregistered in
     * onDestroy. The two actions are tested separately, so one intent is checked against both.
     */
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.prirarix.whistle.action_notice_is_canceled")) {
                String noticeId = intent.getStringExtra("msg_id");
                // Only reacts once a notice is loaded and only when the cancelled id matches it; a
                // cancellation of another notice is ignored.
                if (notice != null && notice.getMsg_id().equals(noticeId)) {
                    finish();
                    // The toast is posted through the application handler with the application
                    // context because the activity has just called finish.
                    application.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            MessageToast.showResId(application, R.string.notice_is_canceled);
                        }
                    });
                }
            }
            if (intent.getAction().equals("com.prirarix.whistle.action_notice_authority_changed")) {
                // Only refreshes the flag; the relay entry reflects it the next time the more
                // popup is built, not in a popup already open.
                canRelay = application.relayEnabled;
            }
        }
    };


    // 文件操作弹窗
    PopupWindow morePopup;
    /**
     * Read each time the more popup is built to decide whether the relay entry appears;
     * initialised from the application in onCreate and updated by cancelReceiver.
     */
    private boolean canRelay = false;   // 是否拥有转发权限
    Context activityContext;
    /**
     * Formats the notice's event time in bindNotice; a time of 0 means no date and the field is
     * hidden instead.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * relayToken, relayParam and receiverJson are copied out of SelectionManager in
     * onActivityResult and passed unchanged to sendNoticeMessage.
     */
    private String relayToken;
    private String relayParam;
    private String receiverJson;
    /**
     * Parsed from receiverJson; a relay is only sent when at least one of its custom, org or user
     * groups is non-null.
     */
    private ReceiverBean receiver;

    /**
     * Slides vertically between translation 0 and -36 dp; onScroll and createPanelAnimator are the
     * only code moving it.
     */
    private View topPanel;

    /**
     * Read from the "from_collect_list" extra each time bindNotice runs.
     */
    private boolean fromCollectList = false;

    private View dateLocationPanel;  // 日期提醒框

    /**
     * Last stable scroll view height. A drop of more than 400 px from it is taken as the keyboard
     * opening, a rise of more than 400 px as it closing; it starts at 0 so the first layout
     * records the baseline.
     */
    private int screenHeight = 0; // 滚动区高度, 用于判断键盘是否弹出
    /**
     * Height of the date/receipt footer, remeasured on every layout and subtracted when sizing
     * contentPanel.
     */
    private int footerHeight = 0; // 底部视图高度
    /**
     * Set and cleared by layoutListener; the touch listeners on scrollView and contentView read it
     * to turn a drag into a keyboard dismissal.
     */
    boolean keyboardShown = false; // 记录键盘是否弹出

    /**
     * Records whether the date/location panel is shown, so the keyboard logic only hides and
     * restores it when it actually has content.
     */
    private boolean hasDateLocation = false;
    /**
     * Copied from the content in bindNotice and passed to openUserDetail when the avatar is
     * tapped.
     */
    private int hideSenderInfo; // 是否隐藏发送者信息

    /**
     * Everything from binding views to the first loadNotice runs inside one try; any exception
     * shows a format-error toast and finishes before the statistics event and receiver
     * registration are reached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_detail);

        StatusBarUtils.setImmersive(this, false);
        setIphoneTitle("");
        getIphoneTitleView().setVisibility(View.GONE);

        // Seeded here so the more popup has a value before any authority-changed broadcast
        // arrives.
        canRelay = application.relayEnabled;    // 初始化转发权限标志

        try {
            activityContext = this;
            headView = (CustomHeadView) findViewById(R.id.head);
            // 日期,地点
            dateLocationPanel = findViewById(R.id.item_date_location);
            dateView = (TextView) findViewById(R.id.tv_notice_detail_date);
            locationView = (TextView) findViewById(R.id.tv_notice_detail_location);
            titleView = (TextView) findViewById(R.id.tv_notice_title);
            timeView = (TextView) findViewById(R.id.notice_time);
            contentView = (TextView) findViewById(R.id.notice_content);

            richWebView = (WebView) findViewById(R.id.notice_rich_content);

            senderView = (TextView) findViewById(R.id.notice_sender);
            receiptButton = (TextView) findViewById(R.id.btn_receipt);
            receiptTitleView = (TextView)findViewById(R.id.receipt_title);
            confirmReceiptButton = (TextView) findViewById(R.id.btn_receipt_confirm);
            readCountView = (TextView) findViewById(R.id.notice_read_times);
            imageContainer = (ViewGroup) findViewById(R.id.show_img_container);
            findViewById(R.id.tv_notice_detail_back).setOnClickListener(this);
            findViewById(R.id.btn_notice_detail_add_calendar).setOnClickListener(this);

            topPanel = findViewById(R.id.top_panel);
            receiptOptionGroup = (RadioGroup) findViewById(R.id.rg_receipt_panel);
            receiptPanel = findViewById(R.id.receipt_panel);
            receiptGuide = findViewById(R.id.receipt_guide);
            contentPanel = findViewById(R.id.content_panel);
            contentPanel.setOnClickListener(this);
            titlePanel = findViewById(R.id.my_title_panel);
            dateReceiptPanel = findViewById(R.id.btn_date_receipt_panel);


            scrollView = (CustomScrollView) findViewById(R.id.scroll_view);
            // Assigned to the field directly; onScroll receives the scroll positions.
            scrollView.scrollListener = this;
            // onNewIntent removes and re-adds this same listener, keeping exactly one registration
            // across reloads.
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            // While the keyboard is up, a drag only hides it and the MOVE event is consumed so the
            // view does not scroll; otherwise the event passes through untouched.
            scrollView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean consumed = false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            if(keyboardShown) {
                                // 键盘弹出时滑动则收起键盘
                                WhistleUtils.hideSoftInput((Context) NoticeDetailActivity.this);
                                consumed = true;
                            }
                            break;
                    }
                    return consumed;
                }
            });

            // 初始化更多工具条
            findViewById(R.id.title_right_panel).setOnClickListener(this);
            receiptGuide.setOnClickListener(this);
            // Retry reloads with showNetworkUnavilable true, so a retry while still offline also
            // shows a toast.
            setLoadingViewListener(new WhistleLoadingView.ActionListener() {

                @Override
                public void onRetry() {
                    loadNotice(true);
                }

                @Override
                public void onClick(View v) {

                }
            });

            // The first load passes false: when offline it just switches the loading view to state
            // 4 without a toast.
            loadNotice(false);
            // The click handler reads senderUser at click time, so binding it before an
            // asynchronous load finishes still opens the sender filled in later.
            bindHeadClick();
        } catch (Exception e) {
            e.printStackTrace();
            MessageToast.createWithResId(this, R.string.notice_detail_format_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 操作统计
        StatisticsUtils.onEvent(NoticeDetailActivity.this, "010", StatisticsUtils.getEventTime());

        // 取消通知后实时刷新
        BroadcastUtils.register(cancelReceiver, "com.prirarix.whistle.action_notice_is_canceled",
                "com.prirarix.whistle.action_notice_authority_changed");
    }

    /**
     * From API 23 the top view background itself takes the theme colour; older releases get the
     * colour through StatusBarUtils with alpha 178.
     */
    @Override
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= 23) {
            getToppestView().setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        } else {
            StatusBarUtils.setColor(this, getResources().getColor(R.color.app_theme_color), 178);

        }
    }

    @Override
    protected void beforeSetContentView() {
        smoothSwitchScreen();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregister(cancelReceiver);
    }

    /**
     * setIntent must come first, because loadNotice reads getIntent() for the id, the "isMine"
     * flag and the mode extras of the new launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        try {
            imageContainer.removeAllViews();
            loadNotice(false);
            bindHeadClick();
        } catch (Exception e) {
            e.printStackTrace();
            MessageToast.createWithResId(this, R.string.notice_detail_format_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 操作统计
        StatisticsUtils.onEvent(NoticeDetailActivity.this, "010", StatisticsUtils.getEventTime());

        // removeOnGlobalLayoutListener only exists from API 16; older releases use the deprecated
        // spelling. Removing before adding keeps a single registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }


    /**
     * Only forwards to the base class.
     */
    @Override
    public void setLoadingViewListener(WhistleLoadingView.ActionListener listener) {
        super.setLoadingViewListener(listener);
    }

    /**
     * 将从服务器获得的通知信息的Json字端转换成Bean对象
     */
    private String noticeJson;
    /**
     * Resolves the notice in three ways. An ACTION_VIEW link reads msg_id from the link and sets
     * openedByLink. The only_msgId flag reads the msg_id extra. Otherwise the full JSON in
     * "message" is parsed and kept in noticeJson. In the first two cases notice is cleared so a
     * notice from an earlier intent is not reused. A cached copy then replaces it, and the network
     * is used only if the copy is incomplete.
     */
    private void loadNotice(boolean showNetworkUnavilable) {
        Intent intent = getIntent();

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            msgId = FileUploader.getIntentParam(intent, "msg_id");
            openedByLink = true;
            notice = null;
        } else if (intent.getBooleanExtra("only_msgId", false)) {
            msgId = intent.getStringExtra("msg_id");
            notice = null;
        } else {
            noticeJson = intent.getStringExtra("message");
            // When the "message" extra is absent, Gson returns null and getMsg_id throws; the
            // exception is caught by the try in onCreate or onNewIntent, which show the
            // format-error toast and finish.
            notice = WhistleUtils.gson.fromJson(noticeJson, NoticeBean.class);
            msgId = notice.getMsg_id();
        }

        //发送广播，清除推送信息
        Intent clearIntent = new Intent();
        // Sent for every open so the system notification for this id is cleared even when the
        // screen was not reached from that notification.
        clearIntent.putExtra("msg_id", msgId);
        clearIntent.setAction("com.prirarix.whistle.cancel_notification");
        sendBroadcast(clearIntent);

        isMine = getIntent().getBooleanExtra("isMine", false);

        // The local store wins over the Intent JSON, because it holds collected and receipt state
        // written since the Intent was built.
        if (application.noticeManager.findNotice(msgId) != null) {
            notice = application.noticeManager.findNotice(msgId);
            // 消息已被取消时
            if (null == notice || notice.isCancel()) {

                // 如果用户为消息发送者则显示
                if (!WhistleApplication.getInstance().getCurrentUser().getUser_id().equals(notice.getUser_info().getUser_id())) {

                    finish();
                    showToast(R.string.notice_is_deleted);
                    return;

                }
            }
        }

        // Fetch from the server when there is no notice or no content, when a receipt notice's
        // is_receipted_flag is not 2, or when is_receipt is -1. Example: a cached receipt notice
        // with flag 2 binds straight away; the same notice with flag 0 is fetched first.
        if (notice == null || notice.getMsg_content() == null ||
                (notice.isReceipt() && notice.getIs_receipted_flag() != 2)
                || notice.getIs_receipt() == -1) {

            if (WhistleUtils.isNetworkAvailable((Context) this)) {
                // The callback is tied to actLoadingView so the base class drives the loading and
                // error view around this request.
                HttpCallback callback = new HttpCallback(actLoadingView) {

                    @Override
                    public void onSuccess(HttpResponse2 response) {
                        DataObject data = (DataObject) response.data;
                        // The server answers with a list; only its first message is used.
                        List<NoticeBean> msgs = ((GetMessageInfoResult) data.getData()).getMsg_info();

                        if (null != msgs && msgs.size() > 0) {
                            NoticeBean msg = msgs.get(0);
                            String content = msg.getMsg_content();
                            String opt = msg.getReceipt_opt_json();
                            try {
                                // Content and option JSON come URL-encoded and are decoded before
                                // being stored, because bindNotice parses them as plain JSON.
                                content = URLDecoder.decode(content, "utf-8");
                                if (opt != null) {
                                    opt = URLDecoder.decode(opt, "utf-8");
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            msg.setMsg_content(content);
                            msg.setReceipt_opt_json(opt);
                            // Keeps the collected flag from the previous notice, or false when
                            // nothing was loaded, when building the refreshed copy.
                            boolean isCollected = notice == null ? false : notice.isCollected();
                            msg.setIs_collected(isCollected);

                            // The receipt note is decoded only for an already answered receipt;
                            // any failure leaves the raw value in place.
                            if (msg.isReceipted()) {
                                try {
                                    msg.setReceipt_opt_info(URLDecoder.decode(msg.getReceipt_opt_info(), "utf-8"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // 解码
                            String title = msg.getTitle();
                            try {
                                title = URLDecoder.decode(title, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            msg.setTitle(title);

                            // The decoded server copy is written to the local store before the
                            // receipt fields are synchronised below.
                            application.noticeManager.updateNoticeContent(msg);


                            // Synchronises local receipt state. An answered receipt notice stores
                            // its option, option JSON and note. A marked mark-type notice is
                            // stored with is_receipt 1 and receipt_state 1.
                            if (msg.isReceipt()) {
                                if (!msg.isReceipt()) {
                                    String receiptOptJson = msg.getReceipt_opt_json();
                                    ContentValues values = new ContentValues();
                                    values.put("is_receipt", Integer.valueOf(2));
                                    values.put("receipt_state", Integer.valueOf(0));
                                    if (receiptOptJson != null) {
                                        values.put("receipt_opt", receiptOptJson);
                                    }
                                    application.noticeManager.messageDb.updateNotice(msg.getMsg_id(), values);
                                }
                                if (msg.isReceipted()) {
                                    application.noticeManager.updateReceiptInfo(msg.getMsg_id(), msg.getReceipt_opt(), msg.getReceipt_opt_json(), msg.getReceipt_opt_info());
                                }
                            } else if (msg.isMark()) {
                                if (!msg.isMark()) {
                                    ContentValues values = new ContentValues();
                                    values.put("is_receipt", Integer.valueOf(1));
                                    values.put("receipt_state", Integer.valueOf(0));
                                    application.noticeManager.messageDb.updateNotice(msg.getMsg_id(), values);
                                }
                                if (msg.isMarked()) {
                                    ContentValues values = new ContentValues();
                                    values.put("is_receipt", Integer.valueOf(1));
                                    values.put("receipt_state", Integer.valueOf(1));
                                    application.noticeManager.messageDb.updateNotice(msg.getMsg_id(), values);
                                }
                            }
                            // For is_receipt 0 the related system notice is reset through
                            // noticeManager.
                            if (0 == msg.getIs_receipt()) {
                                application.noticeManager.resetSystemNotice(msg.getMsg_id());
                            }
                            // notice is replaced only when the server returned at least one
                            // message; with an empty list it keeps its earlier value before
                            // bindNotice.
                            notice = msg;
                        }

                        // bindNotice runs before the base success handling so the views are filled
                        // before the base class finishes the request.
                        bindNotice();
                        super.onSuccess(response);
                    }

                    @Override
                    public void onFailure(HttpResponse2 response) {
                        DataObject data = (DataObject) response.data;
                        // Status 60025 from a link launch ends in an alert and finish. For any
                        // other launch the cached notice is shown: its system notice is reset
                        // first when is_receipt is -1.
                        if (data.getStatus() == 60025) {
                            if (openedByLink) {
                                WhistleUtils.showAlertDialog(NoticeDetailActivity.this, R.string.tips,
                                        R.string.tips_this_notice_not_belong_you, R.string.ok, false, new WhistleUtils.OnAlertDialogClick() {
                                            @Override
                                            public void onOkButtonClick() {
                                                finish();
                                            }
                                        });
                            } else {
                                if (null != notice && notice.getIs_receipt() == -1) {
                                    application.noticeManager.resetSystemNotice(notice.getMsg_id());
                                }
                                bindNotice();
                            }
                        } else if (data.getStatus() == 60200) { // 消息已被删除
                            WhistleUtils.showAlertDialog(NoticeDetailActivity.this, R.string.tips,
                                    R.string.notice_is_deleted, R.string.ok, false, new WhistleUtils.OnAlertDialogClick() {
                                        @Override
                                        public void onOkButtonClick() {
                                            finish();
                                        }
                                    });
                        } else if (data.getStatus() == 60201) {
                            // 消息不属于当前用户
                            WhistleUtils.showAlertDialog(NoticeDetailActivity.this, R.string.tips,
                                    R.string.tips_this_notice_not_belong_you, R.string.ok, false, new WhistleUtils.OnAlertDialogClick() {
                                        @Override
                                        public void onOkButtonClick() {
                                            finish();
                                        }
                                    });
                        } else {

                            // For any other failure the title bar, hidden in onCreate, is made
                            // visible again before the base failure handling runs with
                            // failMessage.
                            getIphoneTitleView().setVisibility(View.VISIBLE);
                            super.onFailure(response);
                        }
                    }
                };
                callback.failMessage = "消息详情获取失败";
                // The request carries the current user's id and msgId.
                ApiClient.getInstance().getMsgInfo(application.getMyUid(),msgId,callback);
            } else {
                // Offline with no usable cache: the title bar is shown, a toast appears only for a
                // retry, and the loading view goes to state 4.
                getIphoneTitleView().setVisibility(View.VISIBLE);
                if (showNetworkUnavilable) {
                    showToast(R.string.network_Unavailable);
                }
                setLoadingViewState(4);
            }
        } else {
            // The cached copy is complete enough, so it is bound without any request.
            bindNotice();
        }
    }

    /**
     * 绑定通知数据
     */
    @SuppressWarnings("deprecation")
    final void bindNotice() {
        // 填充反馈控件
        if (notice.isMark()) {
            // Mark-type notices carry no option form, so the mark button is simply hidden and
            // binding goes on with the body.
            application.appInfo.isSchoolEdition();
            receiptButton.setVisibility(View.GONE);
        } else {
            // Receipt-type notices parse their option JSON. With no parsed options the whole panel
            // is hidden and the panel height falls back to 48 dp.
            if (notice.isReceipt()) {
                final UserBean user = WhistleApplication.getInstance().getCurrentUser();
                AppConfig.isEnterpriseEdition();
                if (!notice.isReceipt()) {
                    receiptPanel.setVisibility(View.GONE);
                } else {
                    final ReceiptOptBean receipt = WhistleUtils.gson.fromJson(
                            notice.getReceipt_opt_json(), ReceiptOptBean.class);

                    if(receipt == null ||CollectionUtils.isEmpty(receipt.getReceipt_opt_ary())){
                        receiptGuide.setVisibility(View.GONE);
                        // receiptPanelHeight is in dp and is read later, when contentPanel's
                        // minimum height is computed after layout.
                        receiptPanelHeight = 48;
                        receiptPanel.setVisibility(View.GONE);
                    }else{
                        // The sender never sees the guide and keeps the 48 dp height; any other
                        // receiver gets the guide and 76 dp.
                        if(!notice.isReceipt() || isMine) {
                            receiptGuide.setVisibility(View.GONE);
                            receiptPanelHeight = 48;
                        } else {
                            receiptGuide.setVisibility(View.VISIBLE);
                            receiptPanelHeight = 76;
                        }
                        receiptPanel.setVisibility(View.VISIBLE);

                    // The optional receipt title is shown only when the option JSON supplies one.
                    if(!TextUtils.isEmpty(receipt.getReceipt_title())){
                        receiptTitleView.setVisibility(View.VISIBLE);
                        receiptTitleView.setText(receipt.getReceipt_title());
                    }else{
                        receiptTitleView.setVisibility(View.GONE);
                    }
                    // Kept in a field because the submit callback rebuilds the same options when
                    // the server reports an existing answer.
                    receiptOptions = receipt.getReceipt_opt_ary();
                    if(!CollectionUtils.isEmpty(receiptOptions)) {
                        // wInfoOpened decides whether each option is followed by a note box, which
                        // fixes how child positions map to option indexes.
                        buildReceiptOptions(receiptOptions, receipt.wInfoOpened());
                    }

                    // Already answered: the sender loses the confirm button and everyone else sees
                    // it disabled as submitted. The stored option then becomes an index, falling
                    // back to 0 when it does not parse; for example "2" selects the third option.
                    if (notice.isReceipted()) {
                        if (isMine) {
                            confirmReceiptButton.setVisibility(View.GONE);
                        } else {
                            confirmReceiptButton.setText(getString(R.string.submitted));
                            confirmReceiptButton.setEnabled(false);
                        }
                        String opt = notice.getReceipt_opt();
                        String info = notice.getReceipt_opt_info();
                        int index = 0;
                        try {
                            index = Integer.parseInt(opt);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        restoreReceiptChoice(index, info, receipt.wInfoOpened());

                    } else {
                        // The sender of an unanswered receipt notice only sees the options, all
                        // disabled, with no listener or submit button.
                        if (isMine) {
                            confirmReceiptButton.setVisibility(View.GONE);
                            receiptGuide.setVisibility(View.GONE);
                            receiptPanelHeight = 48;
                            for (int i = 0; i < receiptOptionGroup.getChildCount(); i++) {
                                receiptOptionGroup.getChildAt(i).setEnabled(false);
                            }
                        } else {
                            // Records the chosen option index in receiptOpt. With note boxes the
                            // children go button, box, button, box, so the button at child i is
                            // option i/2; for example child 4 is option "2" and its box, child 5,
                            // becomes visible. Without boxes the child index is the option index.
                            receiptOptionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    // RadioGroup gives children without an id a generated id, so
                                    // checkedId is matched against each child's id to find its
                                    // position.
                                    int childCount = receiptOptionGroup.getChildCount();
                                    for (int i = 0; i < childCount; i++) {

                                        View child = group.getChildAt(i);
                                        if (checkedId == child.getId()) {
                                            EditText editText = null;
                                            // Looks one child ahead, and only when that child
                                            // exists, to find the note box that belongs to the
                                            // checked button.
                                            if (i + 1 < childCount && group.getChildAt(i + 1) instanceof EditText) {
                                                editText = (EditText) group.getChildAt(i + 1);
                                            }
                                            boolean inputOpened =  receipt.wInfoOpened();
                                            if (inputOpened && null != editText) {
                                                if (editText.getId() == R.id.et_receipt_winfo) {
                                                    // 约定,附带输入框的选项的后面第一个孩子必为该框
                                                    editText.setVisibility(View.VISIBLE);
                                                    receiptOpt = "" + i / 2;
                                                }
                                            } else if (null != editText && editText.getId() == R.id.et_receipt_winfo) {
                                                // 约定,如果若后面第一个孩子为输入框，则必然与前者绑定
                                                editText.setText("");
                                                editText.setVisibility(View.GONE);
                                                receiptOpt = "" + i;
                                            } else {
                                                receiptOpt = "" + i;
                                            }
                                        }
                                    }
                                }
                            });
                            // Submission sends the trimmed note and the selected option;
                            // receiptOpt stays "0" if nothing was ever checked.
                            confirmReceiptButton.setOnClickListener(new ContinuousClickListener(500) {

                                @Override
                                public void onContinuousClick(View v) {
                                    // 提交
                                    String encoded = receiptInfo.trim();
                                    // The note is URL-encoded for the request; the same encoded
                                    // value is decoded back before it is stored locally.
                                    try {
                                        encoded = URLEncoder.encode(encoded, "utf-8");
                                    } catch (UnsupportedEncodingException e1) {
                                        e1.printStackTrace();
                                    }
                                    final String encodedInfo = encoded;
                                    // A non-empty list means the server already holds an answer:
                                    // its choice is restored, the user is told not to repeat, and
                                    // the server's values are stored. An empty list means this
                                    // submission was accepted: the options are locked and the
                                    // local choice is stored. Either way the screen then shows
                                    // submitted and closes.
                                    HttpCallback callback = new HttpCallback() {


                                        @Override
                                        public void onSuccess(HttpResponse2 response) {
                                            DataObject dataObject = (DataObject) response.data;
                                            if(!CollectionUtils.isEmpty((List) dataObject.getData())){
                                                // 服务端已有反馈记录
                                                ReceiptBean receiptResult = (ReceiptBean) ((List) dataObject.getData()).get(0);
                                                String opt = receiptResult.getReceipt_opt();
                                                String info = receiptResult.getReceipt_opt_info();
                                                try {
                                                    info = URLDecoder.decode(info,"utf-8");
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                                int index = 0;
                                                try {
                                                    index = Integer.parseInt(opt);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                buildReceiptOptions(receiptOptions, receipt.wInfoOpened());
                                                restoreReceiptChoice(index, info, receipt.wInfoOpened());

                                                showToast(R.string.core_do_not_repeat);

                                                application.noticeManager.updateReceiptState(
                                                        notice.getMsg_id(),
                                                        opt,
                                                        info);
                                            }else{
                                                // Locks every child, buttons and note boxes alike,
                                                // so the answer cannot change after submitting.
                                                for (int i = 0; i < receiptOptionGroup.getChildCount(); i++) {
                                                    receiptOptionGroup.getChildAt(i).setEnabled(false);
                                                }
                                                try {
                                                    application.noticeManager.updateReceiptState(notice.getMsg_id(), receiptOpt,
                                                            URLDecoder
                                                                    .decode(
                                                                            encodedInfo,
                                                                            "utf-8"));
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Reached on both branches, so a success always ends
                                            // with the screen closed.
                                            confirmReceiptButton.setEnabled(false);
                                            confirmReceiptButton
                                                    .setText(getString(R.string.submitted));
                                            showToast("提交成功");
                                            finish();
                                        }


                                    };
                                    // is_receipted_flag is sent as "2", the value loadNotice
                                    // treats as fully answered, so a later open binds from cache
                                    // without refetching.
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("aid", user.getUser_id());
                                    params.put("msg_id", notice.getMsg_id());
                                    params.put("is_receipted_flag", "2");
                                    params.put("receipt_opt", receiptOpt);
                                    params.put("receipt_opt_info", encodedInfo);
                                    // The TypeToken keeps the generic
                                    // DataObject<List<ReceiptBean>> type, so the response data
                                    // parses as a list of ReceiptBean for the callback.
                                    Type type = new TypeToken<DataObject<List<ReceiptBean>>>() {
                                    }.getType();
                                    // Sent as a GET with request code 300002 to the receipt action
                                    // named in the path string.
                                    HttpExecutor.execute(new HttpResponse2(300002, "m=receipt&a=setMsgReceiptState", params,
                                            callback, type, HttpRequest.HttpMethod.GET));
                                }
                            });

                        }
                    }
                    }
                }
            }
        }
        // Hidden again here because the failure paths of loadNotice may have made the title bar
        // visible. The body is then bound from the content JSON and the notice is marked read.
        getIphoneTitleView().setVisibility(View.GONE);
        // 填充消息正文
       noticeContent = WhistleUtils.gson.fromJson(
                notice.getMsg_content(), NoticeContentBean.class);

        // 通知标识为已读
        application.noticeManager.markRead(msgId);

        // Starts as an empty list so the size check further down works for notices without images;
        // when the content has images, the content bean's own list is used after a cast to
        // ArrayList.
        imagePaths = new ArrayList<String>();
        if (noticeContent.getImg_path() != null) {
            imagePaths = (ArrayList<String>) noticeContent.getImg_path();
        }

        // Updated only when the content has links; otherwise the value from an earlier bind is
        // kept.
        if (noticeContent.getEt_link() != null) {
            etLinks = noticeContent.getEt_link();
        }

        // 显示头像
        if (notice.isAuthoritative()) {
            // Authoritative notices show the configured app icon, or the built-in default, instead
            // of a person, and the avatar is not clickable.
            headView.setEnabled(false);
            String iconUrl = application.cloudConfig.getIcon_url();
            if (!TextUtils.isEmpty(iconUrl)) {
                headView.badgeView.setVisibility(View.GONE);
                headView.nameView.setText("");
                // 本地路径补上 file 协议头
                String headUrl = !TextUtils.isEmpty(iconUrl) && !iconUrl.contains("://")
                        ? ImageDownloader.Scheme.FILE.wrap(iconUrl) : iconUrl;
                ImageLoader2.displayImage(this, headUrl, headView.headImageView);
            } else {
                headView.setHeadResource(R.drawable.app_def);
            }
            // The badge is hidden above only while the icon is set; it ends up visible on both
            // branches.
            headView.badgeView.setVisibility(View.VISIBLE);
            headView.badgeView.setImageResource(R.drawable.icon_school_v);
        } else {
            // Ordinary notices keep the sender in senderUser for the avatar click; without user
            // info senderUser keeps its earlier value.
            headView.setEnabled(true);
            if (null != notice.getUser_info()) {
                senderUser = notice.getUser_info();
                headView.setUser(senderUser);
            }
        }
        hideSenderInfo = noticeContent.getHideSenderInfo();

        // -------------------------------- 日期/地点更新 ----------------------------------
        long timeStamp = noticeContent.getTime();
        // The time is taken as milliseconds, since java.sql.Date is built from milliseconds.
        String location = noticeContent.getLocation();

        // A time of 0 means no event date; otherwise it is shown as yyyy-MM-dd HH:mm.
        if (timeStamp == 0) {
            dateView.setVisibility(View.GONE);
        } else {
            String date = dateFormat.format(new java.sql.Date(timeStamp));
            dateView.setText(date);
        }
        if (TextUtils.isEmpty(location)) {
            locationView.setVisibility(View.GONE);
        } else {
            // The location text is set 300 ms later through the application handler;
            // layoutListener sets it again after the keyboard closes.
            application.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    locationView.setText(noticeContent.getLocation());
                }
            }, 300);
        }
        // The panel is hidden only when both date and location are missing; hasDateLocation lets
        // the keyboard logic leave a hidden panel alone.
        if (timeStamp == 0 && TextUtils.isEmpty(location)) {
            dateLocationPanel.setVisibility(View.GONE);
            hasDateLocation = false;
        } else {
            dateLocationPanel.setVisibility(View.VISIBLE);
            hasDateLocation = true;
        }
        // -------------------------------- 日期/地点更新 ----------------------------------

        // 如果没有标题则显示默认"通知"标题
        String title = notice.getTitle();
        // An empty title falls back to the literal default title text.
        titleView.setText(TextUtils.isEmpty(title) ? "通知"  : title);
        // Runs once after layout, when the title's line count is known. With more than two lines
        // the avatar gets an 18 dp top margin and the title wraps with padding; otherwise the
        // avatar is centred vertically and the title is a fixed 84 dp high. It then registers a
        // second one-shot listener and removes itself.
        titlePanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams headLayoutParams = (LinearLayout.LayoutParams) headView.getLayoutParams();
                LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
                if (titleView.getLineCount() > 2) {
                    headLayoutParams.setMargins(
                            DensityUtils.dp2px(activityContext, 16F),
                            DensityUtils.dp2px(activityContext, 18F),
                            DensityUtils.dp2px(activityContext, 16F),
                            0);
                    titleParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    titleView.setPadding(0, DensityUtils.dp2px(activityContext, 16F), 0, DensityUtils.dp2px(activityContext, 20F));
                } else {
                    headLayoutParams.setMargins(
                            DensityUtils.dp2px(activityContext, 16F),
                            0,
                            DensityUtils.dp2px(activityContext, 16F),
                            0);
                    headLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                    titleParams.height = DensityUtils.dp2px(activityContext, 84F);

                    titleView.setGravity(Gravity.CENTER_VERTICAL);
                }
                titleView.setLayoutParams(titleParams);
                headView.setLayoutParams(headLayoutParams);
                // Needs the layout produced by the params just set. Example at 3x density: a 1600
                // px scroll view, 300 px title and 120 px footer, minus 48 dp (144 px) of receipt
                // panel, leaves a 1036 px minimum.
                titlePanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // 内容区至少撑满标题与底部区域之外的剩余高度
                        contentPanel.setMinimumHeight(scrollView.getMeasuredHeight() - titlePanel.getMeasuredHeight()
                                - footerHeight - DensityUtils.dp2px(activityContext, receiptPanelHeight));
                        titlePanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
                // Removing itself keeps the margin and height changes from repeating on every
                // later layout pass.
                titlePanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // A final local copy so the anonymous listeners below always see the content bound in this
        // call.
        final NoticeContentBean content = noticeContent;
        {
            {
                // Rich messages use the WebView with only the first rich message; its style string
                // is prepended to the HTML before loading.
                if (content.isRichMessage()) {
                    contentView.setVisibility(View.GONE);
                    richWebView.setVisibility(View.VISIBLE);
                    List<String> messages = content.getRich_message();
                    if (!com.prirarix.baselib.util.CollectionUtils.isEmpty(messages)) {
                        String message = messages.get(0);
                        String style = content.getRich_style();
                        richWebView.setHorizontalScrollBarEnabled(false);//水平不显示
                        richWebView.setVerticalScrollBarEnabled(false); //垂直不显示
                        richWebView.getSettings().setSupportZoom(false);//不支持缩放
                        richWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);  // 字体
                        richWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  // 自适应屏幕
                        richWebView.getSettings().setLoadWithOverviewMode(false);
                        // JavaScript must be on for the script injected in onPageFinished and for
                        // calls back through the "imageListener" interface.
                        richWebView.getSettings().setJavaScriptEnabled(true);
                        richWebView.addJavascriptInterface(this, "imageListener");
                        richWebView.setWebViewClient(new WebViewClient() {

                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                                LogUtils.error("NoticeDetailActivity", "onPageStarted is called and the url is :" + url);
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                // After each load, a script collects every img src into one
                                // '#'-separated string such as "a.png#b.png#", hands it to
                                // setImagePaths, and makes each image call openImage with its own
                                // src when tapped.
                                richWebView.loadUrl("javascript:(function insertClick(){" +
                                        "var objs = document.getElementsByTagName('img');" +
                                        "var imageUrls = '';" +
                                        "for(var i = 0; i < objs.length; i++){" +
                                        "imageUrls = imageUrls + objs[i].src + '#';" +
                                        "objs[i].onclick=function(){" +
                                        "window.imageListener.openImage(this.src);" +
                                        "}" +
                                        "}" +
                                        "window.imageListener.setImagePaths(imageUrls);" +
                                        "})()");
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                LogUtils.error("NoticeDetailActivity", "should overriceUrlLoading is called and the url is :" + url);
                                WhistleUtils.openUrl(NoticeDetailActivity.this, url);
                                return true;
                            }

                            @Override
                            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                super.onReceivedError(view, request, error);
                                LogUtils.error("NoticeDetailActivity", "onReceivedError is called and the error is :" + error.toString());
                            }
                        });
                        richWebView.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                                super.onConsoleMessage(message, lineNumber, sourceID);
                                LogUtils.error("NoticeDetailActivity", "ConsoleMessage  sourceId:" + sourceID + "  lineNumber:" + lineNumber + "===>" + message);
                            }
                        });
                        // Loads the style and message as HTML with a fixed base URL so relative
                        // resources in the message resolve; a null mime type makes the WebView use
                        // text/html.
                        richWebView.loadDataWithBaseURL("http://www.campus-notice.example", style + message, null, "UTF-8", null);
                    }

                } else {
                    contentView.setVisibility(View.VISIBLE);
                    richWebView.setVisibility(View.GONE);
                    // Plain notices show the first message string; text over 1000 characters is
                    // formatted and set 300 ms later through the handler.
                    final String text = (String) content.getMessage().get(0);
                    if (text.length() > 1000) {
                        application.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                contentView.setText(TextFormatUtils.formatContent( text));
                            }
                        }, 300);
                    } else {
                        contentView.setText(TextFormatUtils.formatContent( text));
                    }
                    // Same rule as the scroll view: while the keyboard is up, a drag on the text
                    // only hides it.
                    contentView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            boolean consumed = false;
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_MOVE:
                                    if(keyboardShown) {
                                        // 键盘弹出时滑动则收起键盘
                                        WhistleUtils.hideSoftInput((Context) NoticeDetailActivity.this);
                                        consumed = true;
                                    }
                                    break;
                            }
                            return consumed;
                        }
                    });
                }
            }
            // 填充发布时间
            if (noticeContent.getSignatureTime() != null && !noticeContent.getSignatureTime().isEmpty()) {
                timeView.setText(noticeContent.getSignatureTime());
            } else {
                timeView.setVisibility(View.GONE);
            }
            // 填充发布人
            if (noticeContent.getSignature() != null && !noticeContent.getSignature().isEmpty()) {
                senderView.setText(noticeContent.getSignature());
            } else {
                senderView.setVisibility(View.GONE);
            }
        }
        // 文件初始化，整理成显示用的List以便绑定数据到每个文件显示块
        files = noticeContent.getFile();

        // 只根据是否有文件判断显示相应文件条
        if (files.size() > 0) {
            // The file strip appears only when the content lists at least one file; the list
            // itself is expected to be non-null.
            findViewById(R.id.notice_file).setVisibility(View.VISIBLE);
            bindFiles();
        } else {
            findViewById(R.id.notice_file).setVisibility(View.GONE);
        }

        // bindImages adds views without clearing, so it relies on imageContainer being empty, as
        // onNewIntent ensures.
        if (imagePaths.size() > 0) {
            imageContainer.setVisibility(View.VISIBLE);
            bindImages();
        } else {
            imageContainer.setVisibility(View.GONE);
        }
        // 显示已阅人数
        readCountView.setText(getString(R.string.read_count, application.noticeManager.getReadCount(msgId)));

        // Reads from_collect_list from the current Intent each time bindNotice runs.
        fromCollectList = getIntent().getBooleanExtra("from_collect_list", false);
        // Reports the notice as read; the count the server returns replaces the locally computed
        // read count shown just above.
        ApiClient.getInstance(this).setMsgReadState(notice.getMsg_id(), new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                super.onSuccess(response);
                DataObject dataObject = (DataObject) response.data;
                readCountView.setText(getString(R.string.read_count, dataObject.getData()));
            }
        });
    }

    // 根据滚动区高度变化判断键盘弹出/收起
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Keyboard detection. Example: the first pass measures 1800 px and stores it. The keyboard
        // shrinks the view to 1000 px, a drop of 800 > 400, so the date panel hides and
        // keyboardShown becomes true. Back at 1800 px the panel returns, and 50 ms later the view
        // scrolls 58 dp and the location text is set again.
        @Override
        public void onGlobalLayout() {
            int measuredHeight = scrollView.getMeasuredHeight();
            // measure(0, 0) asks for the footer's unconstrained size, so footerHeight is known
            // even before the footer itself has been laid out.
            dateReceiptPanel.measure(0, 0);
            footerHeight = dateReceiptPanel.getMeasuredHeight();
            if (screenHeight == 0) {
                screenHeight = measuredHeight;
            }
            // Both checks update screenHeight, so each open or close is counted once and smaller
            // layout changes below 400 px are ignored.
            if (screenHeight - measuredHeight > 400) {
                if (hasDateLocation) {
                    dateLocationPanel.setVisibility(View.GONE);
                }
                screenHeight = measuredHeight;
                keyboardShown = true;
            }
            if (measuredHeight - screenHeight > 400) {
                if (hasDateLocation) {
                    dateLocationPanel.setVisibility(View.VISIBLE);
                    application.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollBy(0, DensityUtils.dp2px(NoticeDetailActivity.this, 58F));
                            locationView.setText(noticeContent.getLocation());
                        }
                    }, 50);
                }
                screenHeight = measuredHeight;
                keyboardShown = false;
            }
        }
    };

    /**
     * 绑定文件控件
     */
    private void bindFiles() {
        // The layout has five fixed file slots; the file at index 0 to 4 fills the matching slot
        // with its icon, name and formatted size.
        ImageView fileImg;
        TextView fileName;
        TextView fileSize;
        for (int i = 0; i < files.size(); i++) {
            NoticeFileInfo msgFileInfo;
            View fileItem = null;
            // Picks the fixed slot for this index; the slot ids come from the notice_detail
            // layout.
            switch (i) {
                case 0:
                    fileItem = findViewById(R.id.notice_detail_file1);
                    break;
                case 1:
                    fileItem = findViewById(R.id.notice_detail_file2);
                    break;
                case 2:
                    fileItem = findViewById(R.id.notice_detail_file3);
                    break;
                case 3:
                    fileItem = findViewById(R.id.notice_detail_file4);
                    break;
                case 4:
                    fileItem = findViewById(R.id.notice_detail_file5);
                    break;
                default:
                    break;
            }
            fileImg = (ImageView) fileItem.findViewById(R.id.file_image);
            msgFileInfo = files.get(i);
            fileImg.setImageResource(FileUtils.getFileIconRes(msgFileInfo.getType()));
            fileName = (TextView) fileItem.findViewById(R.id.file_name);
            fileName.setText(msgFileInfo.getName());
            fileSize = (TextView) fileItem.findViewById(R.id.file_size);
            fileSize.setText(FileUtils.formatFileSize(msgFileInfo.getSize()));

            final NoticeFileInfo fileInfo = msgFileInfo;
            // Tapping a file opens the action popup, which offers view-or-download and share for
            // that file.
            fileItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showMorePopup(fileInfo);
                }
            });
        }
    }

    /**
     * First action of the file popup. The file is looked up in the download directory under a name
     * built from the file name and notice id. If it exists it opens directly; otherwise
     * DownloadFileActivity starts with JUMP_TO_DOWNLOAD_FILE 0. It dismisses the popup stored in
     * morePopup, so it works together with showMorePopup.
     */
    private class ViewFileListener implements View.OnClickListener {
        private NoticeFileInfo fileInfo;

        public ViewFileListener(NoticeFileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }

        @Override
        public void onClick(View v) {

            File file = new File(WhistleUtils.getDownloadDir() + File.separator
                    + WhistleUtils.getDownloadFileName(fileInfo.getName(), notice.getMsg_id()));
            if (file.exists()) {
                FileUtils.openFile(NoticeDetailActivity.this, file);
            } else {
                Intent intent = new Intent(NoticeDetailActivity.this, DownloadFileActivity.class);
                String json = WhistleUtils.gson.toJson(fileInfo);
                intent.putExtra("file", json);
                intent.putExtra("MSG_ID", notice.getMsg_id());
                intent.putExtra("JUMP_TO_DOWNLOAD_FILE", 0);
                startActivity(intent);
            }
            morePopup.dismiss();
            // 操作统计
            StatisticsUtils.onEvent(NoticeDetailActivity.this, "045", StatisticsUtils.getEventTime());
        }

    }

    /**
     * Second action of the file popup, with the same file lookup as ViewFileListener: an existing
     * file is shared directly; otherwise DownloadFileActivity starts with JUMP_TO_DOWNLOAD_FILE 1.
     */
    private class ShareFileListener implements View.OnClickListener {
        private NoticeFileInfo fileInfo;

        public ShareFileListener(NoticeFileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }

        @Override
        public void onClick(View v) {

            File file = new File(WhistleUtils.getDownloadDir() + File.separator
                    + WhistleUtils.getDownloadFileName(fileInfo.getName(), notice.getMsg_id()));
            if (file.exists()) {
                FileUtils.shareFile(NoticeDetailActivity.this, file);
            } else {
                Intent intent = new Intent(NoticeDetailActivity.this, DownloadFileActivity.class);
                String json = WhistleUtils.gson.toJson(fileInfo);
                intent.putExtra("file", json);
                intent.putExtra("MSG_ID", notice.getMsg_id());
                intent.putExtra("JUMP_TO_DOWNLOAD_FILE", 1);
                startActivity(intent);
            }
            morePopup.dismiss();
            // 操作统计
            StatisticsUtils.onEvent(NoticeDetailActivity.this, "046", StatisticsUtils.getEventTime());
        }

    }

    /**
     * Set by bindNotice for ordinary notices and read only when the avatar is clicked.
     */
    private UserBean senderUser;
    /**
     * The 500 passed to ContinuousClickListener is the same value the receipt submit button uses.
     */
    private void bindHeadClick() {
        headView.setOnClickListener(new ContinuousClickListener(500) {

            @Override
            public void onContinuousClick(View v) {
                WhistleUtils.openUserDetail(activityContext, senderUser, hideSenderInfo);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	
    	// 1001 is the request code the relay entry passes to SelectUserActivity. Only a RESULT_OK
    	// return starts a relay.
    	if (requestCode == 1001
    			&& resultCode == RESULT_OK) {
    		SelectionManager manager = application.getSelectionManager();
			relayToken = manager.getRelayToken();
            relayParam = SelectionManager.getRelayParam();
			receiverJson = manager.getReceiverJson();
			// The manager is cleared after its token, parameter and receiver JSON are copied, so a
			// later selection starts empty.
			manager.clear();
            receiver = WhistleUtils.gson.fromJson(receiverJson, ReceiverBean.class);
    		
    		relayDialog = WhistleUtils.showLoadingDialog(this,
					getString(R.string.msg_is_relaying),
					Boolean.valueOf(false));
			
			// With no receiver group at all nothing is sent and the loading dialog is simply
			// dismissed.
			if(receiver.getCustom() == null && receiver.getOrg() == null && receiver.getUser() == null ){
				relayDialog.dismiss();
			}else{
				try {
					String user_id = WhistleApplication.getInstance().getCurrentUser().getUser_id();
					
					String msg_content = notice.getMsg_content();
					String title = notice.getTitle();
					// 通知标题
					String subjectTitle = title;
					// When the title is just the default notice word, the subject uses the first
					// message line instead, so receivers see something more specific.
					if(title.equals(activityContext.getString(R.string.notice))
							&& noticeContent.getMessage() != null && !noticeContent.getMessage().isEmpty()){
						subjectTitle = String.valueOf(noticeContent.getMessage().get(0)).trim();
					}
					String subject = activityContext.getString(R.string.notice_specific)+subjectTitle;
					// Subjects over 90 characters are cut to 90 and given "...", so a
					// 120-character subject becomes 93 characters.
					if(subject.length() > 90){
						subject = subject.substring(0,90)+"...";
					}
					// The relayed copy hides the original sender; the flag is set on the same
					// noticeContent object this screen keeps.
					noticeContent.setHideSenderInfo(1);
					String noticeJson = WhistleUtils.gson.toJson(noticeContent);
					// The send time goes in seconds, not milliseconds.
					long timestamp = System.currentTimeMillis() / 1000;
					
					// A notice without option JSON sends an empty string so the encoding below has
					// input.
					String receipt_opt_json = notice.getReceipt_opt_json() == null ? "" : notice.getReceipt_opt_json();
					
					// onFinish dismisses the dialog whether the request succeeded or failed;
					// success and failure only add their own feedback.
					HttpCallback callback = new HttpCallback(){
						 @Override
						 public void onFinish(HttpResponse2 response) {
							 super.onFinish(response);
							 if(NoticeDetailActivity.this.relayDialog!=null){
								NoticeDetailActivity.this.relayDialog.dismiss();
							 }
						 }
						 
						 @Override
						 public void onSuccess(HttpResponse2 response) {
							 RelayDialogHelper.showSuccess();
							 
							 MessageToast.createWithText(getString(R.string.notice_relay_sucess), Toast.LENGTH_SHORT).show();
						 }
						 
						 @Override
						 public void onFailure(HttpResponse2 response) {
							 super.onFailure(response);
							 RelayDialogHelper.showFailure();
						 }
					 };
					 callback.setFailMessage(R.string.notice_relay_failed);
					// Content, title and option JSON are URL-encoded here; any exception while
					// building or sending lands in the catch, which closes the dialog and shows
					// the failure toast.
					ApiClient.getInstance(getApplication()).sendNoticeMessage(
						 user_id,//发布用户ID
						 subject,//标题
						 URLEncoder.encode(noticeJson,"utf-8"),//通知内容(json字符串)
						 URLEncoder.encode(title,"utf-8"),
						 Long.toString(timestamp),//发布时间
						 "1",
						 relayToken,
						 receiverJson,// 目标用户
						 "0",
						 String.valueOf(notice.getIs_receipt()),// 通知反馈标识
						 URLEncoder.encode(receipt_opt_json,"utf-8"),// 提交反馈JSON字符串
						 relayParam,
						 "1",// 隐藏发送者信息
						 "",// 短信内容
						 callback);	
				} catch (Exception e) {
					e.printStackTrace();
					relayDialog.dismiss();
					MessageToast.showResId(activityContext, R.string.notice_relay_failed);
				}
			}
			
    	
    	}
    	
    	
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The calendar screen gets the whole notice as JSON as well as its id.
            case R.id.btn_notice_detail_add_calendar: {
                Intent intent = new Intent(NoticeDetailActivity.this, AddAgendaActivity.class);
                intent.putExtra("INTENT_MSG_CONTENT", WhistleUtils.gson.toJson(notice));
                intent.putExtra("msg_id",notice.getMsg_id());
                startActivity(intent);
                break;
            }
            case R.id.tv_notice_detail_back: {
                finish();
                break;
            }
            // Builds a fresh more popup on every tap. The local morePopup shadows the field, so
            // the file listeners never dismiss this popup.
            case R.id.title_right_panel: {
                // 初始化更多工具条
                View parentView = findViewById(R.id.title_panel);
                View morePanel = LayoutInflater.from(activityContext).inflate(R.layout.popup_notice_detail_more, null, false);
                // The final true makes the popup focusable.
                final PopupWindow morePopup = new PopupWindow(morePanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                TextView relayButton = (TextView) morePanel.findViewById(R.id.relay);
                final View relayPanel = morePanel.findViewById(R.id.ppanel3);
                View collectPanel = morePanel.findViewById(R.id.collect_panel);
                View sharePanel = morePanel.findViewById(R.id.share_panel);
                View relayBtnPanel = morePanel.findViewById(R.id.relay_panel);
                View copyUrlPanel = morePanel.findViewById(R.id.copy_url_panel);
                // 收藏
                final CheckBox collect = (CheckBox) morePanel.findViewById(R.id.collect);
                
                // Collecting is not offered on the user's own notices.
                if (isMine) {
                    collect.setVisibility(View.GONE);
                    collectPanel.setVisibility(View.GONE);
                } else {
                    collect.setVisibility(View.VISIBLE);
                    collectPanel.setVisibility(View.VISIBLE);
                    collect.setChecked(notice.isCollected());
                    collect.setText(notice.isCollected() ? R.string.cancel_collect_notice : R.string.collect_notice);
                    collectPanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The checkbox shows the collected state at the time the popup was
                            // built. Checked means collected, so a tap clears it; otherwise the
                            // notice is stored as collected with the current time in milliseconds
                            // and the collect broadcast is sent. The popup closes either way.
                            if (collect.isChecked()) {
                                application.noticeManager.updateCollectState(notice.getMsg_id());
                                notice.setIs_collected(false);
                                collect.setText(R.string.collect_notice);
                                MessageToast.showResId(activityContext,R.string.collect_notice_failed);
                            } else {
                                String noticeId = notice.getMsg_id();
                                application.noticeManager.messageDb.setCollected(noticeId, true, "" + System.currentTimeMillis());

                                BroadcastUtils.sendBroadcast("com.prirarix.whistle.notice_collect", noticeId);
                                notice.setIs_collected(true);
                                collect.setText(R.string.cancel_collect_notice);
                                MessageToast.showResId(activityContext,R.string.collect_notice_succed);

                                // 操作统计
                                StatisticsUtils.onEvent(NoticeDetailActivity.this, "043", StatisticsUtils.getEventTime());
                            }
                            morePopup.dismiss();
                        }
                    });
                }
                // 分享
                sharePanel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showSharePopup();
                        morePopup.dismiss();
                    }
                });
                // 转发
                if (canRelay) {
                    // Relay appears only with permission; it checks the network, then opens
                    // SelectUserActivity for result code 1001, which onActivityResult handles.
                    relayButton.setVisibility(View.VISIBLE);
                    relayBtnPanel.setVisibility(View.VISIBLE);
                    relayBtnPanel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!WhistleUtils.isNetworkAvailable((Context) activityContext)) {
                                MessageToast.createWithText(activityContext.getString(R.string.network_Unavailable), 0).show();
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(NoticeDetailActivity.this, SelectUserActivity.class);
                                intent.putExtra("JUMP_TO_SELECT_USER", 1);
                                intent.putExtra("msg_id", notice.getMsg_id());
                                startActivityForResult(intent, 1001);
                                morePopup.dismiss();
                                // 操作统计
                                StatisticsUtils.onEvent(NoticeDetailActivity.this, "044", StatisticsUtils.getEventTime());
                            }
                        }
                    });
                } else {
                    relayButton.setVisibility(View.GONE);
                    relayBtnPanel.setVisibility(View.GONE);
                }
                copyUrlPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.copyNoticeUrl(NoticeDetailActivity.this, notice.getMsg_id());
                        morePopup.dismiss();
                    }
                });
                // 初始化更多工具条的大小及尺寸
                morePopup.setAnimationStyle(0);
                // measure(0, 0) gives the panel's natural height before it is laid out; that
                // height sets the starting negative top margin and the animation range.
                relayPanel.measure(0,0);
                int h =  relayPanel.getMeasuredHeight();
                ((RelativeLayout.LayoutParams) relayPanel.getLayoutParams()).topMargin=-h;
                final int mh = relayPanel.getMeasuredHeight();
                // Over 255 ms with deceleration, each frame writes topMargin and posts
                // requestLayout so the RelativeLayout applies the new margin.
                ValueAnimator showAnimator = ValueAnimator.ofFloat(0, 1.f);
                showAnimator.setDuration(255);
                showAnimator.setInterpolator(new DecelerateInterpolator());
                showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ((RelativeLayout.LayoutParams) relayPanel.getLayoutParams()).topMargin=(int)( + ( mh* (Float) animation.getAnimatedValue()));
                        relayPanel.post(new Runnable() {
                            @Override
                            public void run() {
                                relayPanel.requestLayout();
                            }
                        });
                    }
                });
                showAnimator.start();
                // Tapping the popup's ppanel runs the reverse animation, and the popup is
                // dismissed only in onAnimationEnd so the slide finishes first.
                morePanel.findViewById(R.id.ppanel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ValueAnimator dismissAnimator = ValueAnimator.ofFloat(1.f,0);
                        dismissAnimator.setDuration(255);
                        dismissAnimator.setInterpolator(new DecelerateInterpolator());
                        dismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                ((RelativeLayout.LayoutParams) relayPanel.getLayoutParams()).topMargin=-(int)( +( mh * (Float) animation.getAnimatedValue()));
                                relayPanel.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        relayPanel.requestLayout();
                                    }
                                });
                            }
                        });
                        dismissAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                morePopup.dismiss();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        dismissAnimator.start();
                    }
                });

                morePopup.setOutsideTouchable(true);
                // Gravity 0 at offset 0,0 places the full-screen popup at the window's origin,
                // anchored on title_panel's window.
                morePopup.showAtLocation(parentView, 0, 0, 0);
                break;
            }
            case R.id.receipt_guide: {
                // 定位到通知
                application.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so the scroll happens after any pending layout, landing on the
                        // receipt form at the bottom.
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
                break;
            }

            default:
                break;
        }
    }

    /**
     * 分享弹窗，背景为当前界面的模糊截图
     */
    private void showSharePopup() {
        final SharePopupWindow sharePopup = new SharePopupWindow(this);
        Rect rect = new Rect();
        // The visible frame's top offset is taken as the status bar height for the popup's layout.
        sharePopup.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        sharePopup.statusBarHeight = rect.top;
        DisplayMetrics metrics = new DisplayMetrics();
        sharePopup.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        sharePopup.screenWidth = metrics.widthPixels;
        sharePopup.screenHeight = metrics.heightPixels;
        sharePopup.setWidth(sharePopup.screenWidth);
        sharePopup.setHeight(sharePopup.screenHeight);
        View parentView = mainPanel;
        sharePopup.rootLayout = (RelativeLayout) LayoutInflater.from(sharePopup.activity)
                .inflate(R.layout.center_music_more_window, null);
        sharePopup.setContentView(sharePopup.rootLayout);
        ImageView closeView = (ImageView) sharePopup.rootLayout.findViewById(R.id.center_music_window_close);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The close button sits under tv_qq, centred, with 200 px margins above and below.
        params.bottomMargin = 200;
        params.addRule(RelativeLayout.BELOW, R.id.tv_qq);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.topMargin = 200;
        closeView.setLayoutParams(params);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });
        sharePopup.rootLayout.findViewById(R.id.rl_dismiss).setOnClickListener(sharePopup);
        sharePopup.initShareItems(sharePopup.rootLayout);
        Resources resources = sharePopup.activity.getResources();
        Bitmap background;
        // A popup that already holds a blurred background reuses it; otherwise the screen is
        // captured and blurred now.
        if (sharePopup.blurredBackground != null) {
            background = sharePopup.blurredBackground;
        } else {
            long startTime = System.currentTimeMillis();
            View decorView = sharePopup.activity.getWindow().getDecorView();
            decorView.setDrawingCacheEnabled(true);
            decorView.buildDrawingCache(true);
            // The decor view's drawing cache is a snapshot of the whole window, including the
            // status bar area.
            sharePopup.screenshot = decorView.getDrawingCache();
            // 缩小到 1/8 后再模糊
            sharePopup.blurredBackground = Bitmap.createBitmap((int) (sharePopup.screenshot.getWidth() / 8.0F),
                    (int) (sharePopup.screenshot.getHeight() / 8.0F), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(sharePopup.blurredBackground);
            // Scaling the canvas by 0.125 draws the full screenshot into the 1/8-size bitmap, so
            // 1080x1920 becomes 135x240; the filter flag smooths that shrink, and blurring the
            // small bitmap keeps the work low.
            canvas.scale(0.125F, 0.125F);
            Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(sharePopup.screenshot, 0.0F, 0.0F, paint);
            sharePopup.blurredBackground = BlurUtils.blur(sharePopup.blurredBackground);
            LogUtils.info(SharePopupWindow.TAG, "blur time is:" + (System.currentTimeMillis() - startTime));
            background = sharePopup.blurredBackground;
        }
        sharePopup.setBackgroundDrawable(new BitmapDrawable(resources, background));
        sharePopup.setOutsideTouchable(true);
        sharePopup.setFocusable(true);
        // Anchored at the bottom of mainPanel with the blurred snapshot as its backdrop.
        sharePopup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }


    /**
     * -1 marks that no scroll position has been seen yet; the first onScroll stores its y here.
     */
    private int lastScrollY = -1;

    /**
     * dif is lastScrollY minus y, so it is positive while scrolling back up. At the very top the
     * panel returns to translation 0. Elsewhere nothing happens until the scroll has moved more
     * than 36 dp since lastScrollY. Example at 3x density: from 500 to 380, dif 120 > 108.
     * Scrolling up then brings the panel back to 0, and scrolling down slides it to -36 dp. Both
     * are skipped while it is mid-animation.
     */
    @Override
    public void onScroll(int y) {


        if (lastScrollY == -1) {
            lastScrollY = y;
        }

        int dif = (int) (lastScrollY - y);
        if (scrollView.getScrollY() == 0) {
            if (isPanelMoving()) {
                if (dif > 0) {
                    if (dif < DensityUtils.dp2px(this, -36f)) {

                    } else {
                        hidePanel();
                    }
                }
            } else if (topPanel.getTranslationY() <= DensityUtils.dp2px(this, -36f)) {
                // At the top with the panel fully at -36 dp or beyond, it is animated back to 0.
                hidePanel();
            }
        }


        // lastScrollY is reset only after a move beyond 36 dp, so small scrolls add up until they
        // cross the threshold.
        if (Math.abs(dif) > DensityUtils.dp2px(this, 36f)) {
            lastScrollY = y;
            if (isPanelMoving()) {
                return;
            } else {
                if (dif > 0) {
                    if (isPanelHidden()) {
                        hidePanel();
                    } else {
                        return;
                    }
                } else {
                    if (isPanelHidden()) {
                        return;
                    } else {
                        createPanelAnimator(true).start();
                    }
                }
            }
        }
        LogUtils.debug("NoticeDetailActivity", "dif  : " + dif);
    }

    /**
     * Any negative translation counts as hidden, including positions part way through an
     * animation.
     */
    private boolean isPanelHidden() {
        return topPanel.getTranslationY() < 0;
    }

    /**
     * Moving means the translation is at neither rest position, 0 or exactly -36 dp in pixels;
     * onScroll uses this to avoid starting a second animation.
     */
    private boolean isPanelMoving() {
        return (topPanel.getTranslationY() != 0F && topPanel.getTranslationY() !=
                DensityUtils.dp2px(this, -36f));
    }

    /**
     * Animates topPanel from -36 dp back to translation 0, bringing it into view.
     */
    private void hidePanel() {
        createPanelAnimator(false).start();
    }

    /**
     * Height in dp reserved for the receipt panel: 48 without the guide, 76 with it. It is
     * subtracted when contentPanel's minimum height is computed.
     */
    int receiptPanelHeight = 48;

    /**
     * show=true animates from 0 to -36 dp and show=false the reverse, over 300 ms; at 3x density
     * the off-screen value is -108 px.
     */
    private ObjectAnimator createPanelAnimator(boolean show) {
        int hidden = DensityUtils.dp2px(this, -36f);
        int from = show ? 0 : hidden;
        int to = !show ? 0 : hidden;
        return ObjectAnimator.ofFloat(topPanel,
                "translationY",
                from, to)
                .setDuration(300);
    }

    /**
     * One full-width ImageView per path. A cached local file loads through Glide with placeholder
     * and error images. Otherwise the bitmap is fetched, and the view width is capped at screen
     * width minus 32 dp: on a 1080 px screen at 3x that is 984 px, so a 600 px image keeps 600 px.
     */
    private void bindImages() {

        for (int i = 0; i < imagePaths.size(); i++) {
            final ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Spacing between images, given in raw pixels rather than dp.
            params.topMargin = 12;
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            imageView.setAdjustViewBounds(true);

            // The local cache path is derived from the image path, so an image downloaded before
            // is shown without fetching again.
            String localFilePath = WhistleUtils.getLocalImagePath(imagePaths.get(i));
            File localFile = new File(localFilePath);
            if (localFile.exists()) {
                imageView.setImageResource(R.drawable.notice_img_default);
                ((GlideRequestManager) Glide.with(this)).loadModel((Object) localFilePath)
                        .placeholder(com.prirarix.baselib.R.drawable.talk_default_pic).error(com.prirarix.baselib.R.drawable.talk_pic_breaked).into(imageView);
            } else {
                ImageLoader2.loadTalkPicture(this, imagePaths.get(i), new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        Point pt = AppDialogUtils.getScreenSize(NoticeDetailActivity.this);
                        int maxWidth = pt.x - AppDialogUtils.dpToPx(16f, NoticeDetailActivity.this) * 2;
                        int reswidth = bitmap.getWidth();
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.width = maxWidth < reswidth ? maxWidth : reswidth;
                        imageView.setLayoutParams(params);
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // On failure or clear the default notice image takes the place of the
                        // picture.
                        imageView.setImageResource(R.drawable.notice_img_default);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                        imageView.setImageResource(R.drawable.notice_img_default);
                    }

                });
            }

            // The position is captured per view so the preview opens at the tapped image.
            final int position = i;
            imageView.setOnClickListener(new ContinuousClickListener() {

                @Override
                public void onContinuousClick(View v) {
                    AppUtils.previewImages(NoticeDetailActivity.this, imagePaths, v, position);
                }
            });
            imageContainer.addView(imageView);
        }
    }

    /**
     * Options of the current receipt, kept for rebuilding the group after the server reports an
     * existing answer.
     */
    List<String> receiptOptions = new ArrayList<String>();

    /**
     * 构建反馈选项
     *
     * @param options 反馈选项
     * @param receiptInfo 每个选项后是否附带备注输入框
     */
    final void buildReceiptOptions(List<String> options, boolean receiptInfo) {
        // Clears the group and adds a 38 dp RadioButton for each option. With receiptInfo, each
        // button is followed by a hidden note box: the box uses id et_receipt_winfo, allows up to
        // 50 characters and filters emoji. So n options give 2n children with boxes and n without,
        // the layout the change listener and restoreReceiptChoice index into.
        receiptOptionGroup.removeAllViews();
        RadioButton rb = null;
        EditText et = null;
        LinearLayout.LayoutParams rbLayoutParams;
        for (String option : options) {
            rbLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(activityContext, 38f));
            rb = new RadioButton(activityContext);
            rb.setLayoutParams(rbLayoutParams);
            Resources res = activityContext.getResources();

            Drawable iconDrawable = res.getDrawable(R.drawable.selector_notice_receipt_rb_check_icon);
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            rb.setCompoundDrawables(iconDrawable, null, null, null);

            rb.setTextColor(activityContext.getResources().getColorStateList(R.color.text_color_50));
            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            rb.setPadding(2, 0, 0, 0);
            // A BitmapDrawable with no bitmap replaces the radio circle, so only the selector icon
            // set as the left compound drawable shows the checked state.
            rb.setButtonDrawable(new BitmapDrawable((Bitmap) null));
            rb.setCompoundDrawablePadding(DensityUtils.dp2px(activityContext, 8f));
            rb.setIncludeFontPadding(false);
            rb.setText(option);
            receiptOptionGroup.addView(rb);
            if (receiptInfo) {
                LinearLayout.LayoutParams etLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                et = new CopyEditText(activityContext);
                et.setLayoutParams(etLayoutParams);
                et.setBackgroundResource(R.drawable.bg_edit_text_with_one_line);
                et.setHint("请输入备注");
                et.setMinHeight(DensityUtils.dp2px(activityContext, 34f));
                // Every note box shares this id; the check-change listener relies on it to
                // recognise the box that follows a button.
                et.setId(R.id.et_receipt_winfo);
                et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                et.setTextColor(activityContext.getResources().getColorStateList(R.color.text_color_66));
                et.setHintTextColor(activityContext.getResources().getColorStateList(R.color.text_color_b2));
                et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50), FileUploader.emojiFilter()});
                et.setText("");
                et.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // All boxes write to the single receiptInfo field, so the last edited
                        // box's text is what gets submitted.
                        NoticeDetailActivity.this.receiptInfo = s.toString();
                    }
                });
                // Boxes start hidden and are revealed only when their button is checked, or when a
                // stored note is restored.
                et.setVisibility(View.GONE);
                receiptOptionGroup.addView(et);
            }
        }
    }

    /**
     * Text of the most recently edited note box; it stays empty when no box was used.
     */
    String receiptInfo = "";
    /**
     * Option index sent on submit; it stays "0" unless the change listener records another choice.
     */
    String receiptOpt = "0";

    /**
     * 恢复已提交的反馈选项并禁用选择
     *
     * @param index 已选选项
     * @param extraInfo 备注
     */
    final void restoreReceiptChoice(int index, String extraInfo, boolean receiptInfo) {
        // The listener is removed first so setChecked below does not overwrite receiptOpt. With
        // note boxes only even children are buttons: index 1 checks child 2 and, when a note
        // exists, shows child 3 with the note. Finally the group and every child are disabled.
        receiptOptionGroup.setOnCheckedChangeListener(null);
        int childNum = receiptOptionGroup.getChildCount();

        RadioButton rb = null;
        EditText et = null;

        for (int i = 0; i < childNum; i++) {
            if (receiptInfo) {
                if (i % 2 == 0) {
                    rb = (RadioButton) receiptOptionGroup.getChildAt(i);
                    if (index == i / 2) {
                        rb.setChecked(true);
                        if (!TextUtils.isEmpty(extraInfo)) {
                            et = (EditText) receiptOptionGroup.getChildAt(i + 1);
                            et.setVisibility(View.VISIBLE);
                            et.setText(extraInfo);
                        }
                    }
                }
            } else {
                rb = (RadioButton) receiptOptionGroup.getChildAt(i);
                if (index == i) {
                    rb.setChecked(true);
                }
            }
        }
        receiptOptionGroup.setEnabled(false);

        for (int i = 0; i < receiptOptionGroup.getChildCount(); i++) {
            receiptOptionGroup.getChildAt(i).setEnabled(false);
        }
    }

    @JavascriptInterface
    public void setImagePaths(String imageUrls) {
        // Called by the injected script with '#'-separated image URLs. String.split drops the
        // trailing empty piece, so "a#b#" gives two paths. The paths replace the content's image
        // list, and noticeJson is rewritten only when the screen was opened with full JSON.
        if (!TextUtils.isEmpty(imageUrls)) {
            String[] paths = imageUrls.split("#");

            List<String> imgPaths = Arrays.asList(paths);
            NoticeBean message = WhistleUtils.gson.fromJson(noticeJson, NoticeBean.class);
            noticeContent.setImg_path(imgPaths);
            // 仅通过消息id打开时没有原始json
            if (message != null) {
                message.setMsg_content(WhistleUtils.gson.toJson(noticeContent));
                noticeJson = WhistleUtils.gson.toJson(message);
            }
        }
    }

    /**
     * Finds the tapped src in the content's image list and previews a copy of the whole list from
     * that index; a src not found gives index -1.
     */
    @JavascriptInterface
    public void openImage(String position) {
        LogUtils.debug("NoticeDetailActivity", "open image is called and position is " + position);
        List<String> imgPathList = noticeContent.getImg_path();
        int index = imgPathList.indexOf(position);
        List<String> imagePaths = new ArrayList<String>(imgPathList);
        AppUtils.previewImages(NoticeDetailActivity.this, imagePaths, null, index);
    }


    /**
     * Builds the two-action file popup: view or download-and-view, then share. The first label
     * depends on whether the file is already downloaded. The popup is kept in the morePopup field
     * because ViewFileListener and ShareFileListener dismiss it through that field.
     */
    private void showMorePopup(NoticeFileInfo fileInfo) {
        final List<String> labels = new ArrayList<String>();
        final List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();

        File file = new File(WhistleUtils.getDownloadDir() + File.separator
                + WhistleUtils.getDownloadFileName(fileInfo.getName(), notice.getMsg_id()));
        labels.add(file.exists() ? getString(R.string.core_view) : getString(R.string.core_download_and_view));

        listeners.add(new ViewFileListener(fileInfo));
        labels.add(getString(R.string.core_share_file_to));
        listeners.add(new ShareFileListener(fileInfo));

        View popupView = View.inflate(NoticeDetailActivity.this, R.layout.popup_layout_common, null);
        TextView firstLine = (TextView) popupView.findViewById(R.id.popup_first_line);
        firstLine.setText(labels.get(0));
        firstLine.setOnClickListener(listeners.get(0));

        TextView secondLine = (TextView) popupView.findViewById(R.id.popup_second_line);
        secondLine.setText(labels.get(1));
        secondLine.setOnClickListener(listeners.get(1));

        final PopupWindow morePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        morePopup.setBackgroundDrawable(new ColorDrawable(0x8C000000));
        morePopup.setAnimationStyle(R.style.popwin_anim_style);
        morePopup.setOutsideTouchable(true);
        morePopup.setFocusable(true);
        morePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // update() re-applies the focus and outside-touch settings to the popup already shown.
        morePopup.update();
        this.morePopup = morePopup;

        // Cancel only closes the popup; no file action runs.
        popupView.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();
            }
        });
    }

}
