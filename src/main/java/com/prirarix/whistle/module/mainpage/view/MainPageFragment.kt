/*
 * Builds the home screen: a title bar chosen from cloud config, an ad banner header, and a
 * ListView whose rows are plain maps tagged with an item type and drawn by AppListAdapter and the
 * itemBinder below. Favorite apps (refreshData to showFavorites) and cards (refreshCards to
 * showCards) arrive separately. Each result, or its cached copy on failure, is kept in fields, and
 * rebuildItems then reassembles displayItems in a fixed order and notifies the adapter. Broadcasts
 * and collection callbacks either edit displayItems in place or start a new fetch. A
 * pending-request counter keeps the pull-to-refresh spinner running until every started request
 * has answered.
 */
package com.prirarix.whistle.module.mainpage.view

import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonSyntaxException
import com.prirarix.baselib.image.ImageLoader2
import com.prirarix.baselib.widget.IphoneTitleBar
import com.prirarix.whistle.R
import com.prirarix.whistle.common.app.BaseFragment
import com.prirarix.whistle.common.app.WhistleApplication
import com.prirarix.whistle.common.entity.AppBean
import com.prirarix.whistle.common.entity.BusinessBean
import com.prirarix.whistle.common.entity.CardListResultBean
import com.prirarix.whistle.common.entity.CustomTitleBarBean
import com.prirarix.whistle.common.entity.GetAllFavoriteResultBean
import com.prirarix.whistle.common.entity.GetCarouselGalleryResultBean
import com.prirarix.whistle.common.history.PreferenceUtils
import com.prirarix.whistle.common.http.ApiClient
import com.prirarix.whistle.common.http.DataObject
import com.prirarix.whistle.common.http.HttpCallback
import com.prirarix.whistle.common.http.HttpResponse2
import com.prirarix.whistle.common.http.ResponseCallback
import com.prirarix.whistle.common.listener.AppClickListener
import com.prirarix.whistle.common.listener.AppItemClickListener
import com.prirarix.whistle.common.listener.LoginClickListener
import com.prirarix.whistle.common.manager.AppCollectionManager
import com.prirarix.whistle.common.manager.NativeAppManager
import com.prirarix.whistle.common.utils.AppDialogUtils
import com.prirarix.whistle.common.utils.CardPopupUtils
import com.prirarix.whistle.common.utils.DensityUtils
import com.prirarix.whistle.common.utils.LogUtils
import com.prirarix.whistle.common.utils.StatisticsUtils
import com.prirarix.whistle.common.utils.WhistleUtils
import com.prirarix.whistle.common.utils.adapter.ViewHolder
import com.prirarix.whistle.common.utils.adapter.base.ItemViewDelegate
import com.prirarix.whistle.common.utils.adapter.recycler.GenericAdapter
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils
import com.prirarix.whistle.common.widget.ADBanner.ADBannerView
import com.prirarix.whistle.common.widget.AppListAdapter
import com.prirarix.whistle.common.widget.CardView.BusinessCardView
import com.prirarix.whistle.common.widget.CardView.CardView
import com.prirarix.whistle.common.widget.CardView.ExpandableCardContentView
import com.prirarix.whistle.common.widget.MainAppItemView
import com.prirarix.whistle.common.widget.TipsBanner.TipsBannerView
import com.prirarix.whistle.module.appcenter.view.AppCenterActivity
import com.prirarix.whistle.module.appcenter.view.CardManageActivity
import com.prirarix.whistle.module.contact.view.ContactsActivity
import com.prirarix.whistle.module.mainpage.model.TipsBean
import com.prirarix.whistle.module.mainpage.model.TipsResult
import com.prirarix.whistle.module.mainpage.MainPageRefreshListener
import com.prirarix.whistle.module.notice.view.NoticePublishActivity
import com.prirarix.whistle.module.qrcode.view.QRDecodeActivity
import com.prirarix.baselib.listener.ContinuousClickListener
import com.prirarix.baselib.util.CollectionUtils
import com.prirarix.baselib.util.BroadcastUtils
import com.prirarix.baselib.util.SpHelper
import com.prirarix.baselib.widget.GuideBubble
import com.prirarix.baselib.widget.MessageToast
import java.util.ArrayList
import java.util.HashMap

/**
 * Also acts as the click listener for the card-management footer entry, handled in onClick.
 */
class MainPageFragment : BaseFragment(), View.OnClickListener {

    /**
     * Created in onCreateContentView with displayItems as its backing list, so every change to
     * displayItems must be followed by notifyDataSetChanged.
     */
    private lateinit var adapter: AppListAdapter
    /**
     * Taken from the horizontal recommend RecyclerView on each bind; updateRecommendCollectState
     * uses it to redraw after a collect change.
     */
    private var recommendAdapter: GenericAdapter<AppBean>? = null

    private lateinit var nativeAppManager: NativeAppManager
    private lateinit var appStateManager: AppCollectionManager

    private lateinit var footerView: View
    /**
     * Built on the first tap of the right title panel and reused afterwards; onBackPressed
     * dismisses it while it is showing.
     */
    internal var morePopup: PopupWindow? = null
    internal var morePanel: View? = null
    private var sendNoticeView: View? = null// 发布通知

    /**
     * Extra app-center tile that rebuildItems appends after the favorites; broadcasts change its
     * new-app count.
     */
    private var appCenterBean: AppBean? = null
    /**
     * Last favorites response, from the server or the cache; rebuildItems returns at once while it
     * is null.
     */
    private var favoriteResult: GetAllFavoriteResultBean? = null

    /**
     * Built once in onCreateContentView. rebuildItems adds either emptyAppItem or appStoreItem,
     * never both.
     */
    private var emptyAppItem: MutableMap<String, Any>? = null // 空应用item
    private var appStoreItem: MutableMap<String, Any>? = null // 应用商店 item

    /**
     * Replaced only when a card response carries a business bean, otherwise the previous one
     * stays; isBusinessEnabled also needs the cloud switch.
     */
    private var businessItem: MutableMap<String, Any>? = null// 本校业务

    private lateinit var rightTitlePanel: View

    /**
     * Stops onResume from opening the guide bubble a second time in this fragment instance before
     * its dismiss listener has stored the flag.
     */
    private var guideShown = false
    /**
     * Raised by each started request and lowered in finishRefresh; the spinner stops only when it
     * comes back to zero.
     */
    private var pendingRequests = 0

    private lateinit var refreshListener: MainPageRefreshListener

    /**
     * Total from the card response; zero hides the manage-card footer entry and also feeds the
     * business divider rule.
     */
    private var totalCardCount = 0

    var adBanner: ADBannerView? = null
    var tipsResult: TipsResult? = null
    var recommendItem: MutableMap<String, Any>? = null
    /**
     * rebuildItems adds it only when it is non-null and the tips rules allow it; its
     * tips_container entry records whether the recommend row sits above it.
     */
    var tipsItem: MutableMap<String, Any>? = null

    private lateinit var mRootView: View
    private lateinit var headerView: View
    private var tipsBannerView: TipsBannerView? = null
    private var inflater: LayoutInflater? = null
    private lateinit var listView: ListView
    private lateinit var refreshLayout: SwipeRefreshLayout

    /**
     * Rows currently shown, in the order rebuildItems builds; each map carries ITEM_TYPE plus the
     * keys registered for that type's layout.
     */
    private val displayItems: MutableList<MutableMap<String, Any>> = ArrayList()
    /**
     * Upper section (recommend, tips, title, app rows or empty item, app store); after each
     * rebuild it is a prefix of displayItems.
     */
    private val mainAppItems: MutableList<MutableMap<String, Any>> = ArrayList()
    /**
     * Card rows from the last showCards call, appended after the business row.
     */
    private val cardItems: MutableList<MutableMap<String, Any>> = ArrayList()
    /**
     * Apps laid out four to a row; showFavorites fills it from main_data.
     */
    private val favoriteApps: MutableList<AppBean> = ArrayList()

    /**
     * Indexed by the ITEM_TYPE_* constants, so position n must hold the layout for type n;
     * changing the order of either breaks the mapping.
     */
    private val ITEM_LAYOUTS = intArrayOf(
        R.layout.item_list_main_app, R.layout.item_recommend_app, R.layout.item_list_main_card,
        R.layout.divider_list_title, R.layout.empty_view_collection_app, R.layout.item_main_app_store,
        R.layout.item_main_my_app_title, R.layout.item_list_main_tips, R.layout.item_list_main_business
    )
    /**
     * Empty key and id arrays for the my-apps title row, which has no bound fields.
     */
    private val ITEM_STORE_KEY_ARRAY = arrayOf<String>()
    private val ITEM_STORE_NARRAY = IntArray(0)
    /**
     * Each key array pairs index by index with the id array registered for the same layout, for
     * example "rowData" with app_item_main.
     */
    private val ROW_DATA_KEYS = arrayOf("rowData", "showBottomPadding")
    private val ROW_DATA_IDS = intArrayOf(R.id.app_item_main, R.id.v_main_app_bottom_padding)
    private val APP_STORE_KEYS = arrayOf("click", "appStoreDivider")
    private val APP_STORE_LAYOUT_IDS = intArrayOf(R.id.ll_item_main_app_store, R.id.v_divider_main_app_store)
    private val RECOMMEND_KEYS = arrayOf("recommendList", "menuClick", "showRecDivider")
    private val RECOMMEND_IDS = intArrayOf(R.id.rv_recommend_list, R.id.iv_recommend_app_menu, R.id.v_divider_recommend_card)
    private val CARD_KEYS = arrayOf("appInfo", "cardDivider")
    private val CARD_IDS = intArrayOf(R.id.cv_item_main, R.id.v_divider_card)
    private val DIVIDER_KEYS = arrayOf("title", "bgColor")
    private val DIVIDER_IDS = intArrayOf(R.id.list_divider_tv_title, R.id.list_divider_ll_title)
    private val EMPTY_APP_KEYS = arrayOf("emptyClick", "emptyDivider")
    private val EMPTY_APP_STORE_IDS = intArrayOf(R.id.ll_empty_app_store, R.id.v_divider_empty_my_app)
    /**
     * The tips_container entry holds a Boolean that itemBinder turns into the container's top
     * padding.
     */
    val TIPS_KEYS = arrayOf("tipsBanner", "tips_container", "tips_close")
    private val TIPS_IDS = intArrayOf(R.id.v_tips_banner, R.id.tips_container, R.id.iv_tips_close)
    private val BUSINESS_KEYS = arrayOf("business", "divider")
    private val BUSINESS_IDS = intArrayOf(R.id.cv_item_main_business, R.id.v_divider_business)
    /**
     * Data handed to the tips banner each time its view is bound.
     */
    var tipsList: MutableList<TipsBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        nativeAppManager = app.nativeAppManager
        appStateManager = this.app.appStateManager
        // Paired with removeListener in onDestroy.
        nativeAppManager.addListener(appStateListener)

        // The receiver stays registered for the fragment's whole life and is unregistered in
        // onDestroy; appChangeReceiver handles each of these actions.
        BroadcastUtils.register(appChangeReceiver, "com.prirarix.whistle.action_receive_service_manager_edit",
            "com.prirarix.whistle.action_card_add_state_changed_4_main", "com.prirarix.whistle.app_is_new_info_changed",
            "com.prirarix.whistle.action_receive_hide_card", "com.prirarix.whistle.action_receive_hide_recommend_app",
            "com.prirarix.whistle.action_receive_hide_home_tips", "com.prirarix.whistle.action_receive_app_disable",
            "com.prirarix.whistle.action_receive_business_app_sort_changed", "com.prirarix.action_update_home_page_new_flag",
            "RED_DOT_STATE_CHANGED", "com.prirarix.whistle.action_receive_recommend_app_setting_change")
    }

    //<editor-fold desc="Initialization">
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Kept so showCards can later inflate the footer.
        this.inflater = inflater
        val rootView = inflater.inflate(R.layout.fragment_main, null)
        mRootView = rootView
        rootView.findViewById<View>(R.id.main_title_left_panel)!!.setOnClickListener(searchClickListener)

        // The robot support button is shown only when cloud config exists and enables it.
        val isOpenRobot = app.cloudConfig != null && app.cloudConfig.isRobotEnable
        var btnTechSupport: View = rootView.findViewById<View>(R.id.btn_tech_support)!!
        btnTechSupport.setOnClickListener(techSupportClickListener)
        btnTechSupport.visibility = if (isOpenRobot) View.VISIBLE else View.GONE
        rightTitlePanel = rootView.findViewById<View>(R.id.main_title_right_panel)!!
        rightTitlePanel.setOnClickListener(moreClickListener)

        val centerTitleBar = rootView.findViewById<RelativeLayout>(R.id.main_title_center_view)!!

        val schoolTopFlag: String?

        schoolTopFlag = if (app.cloudConfig != null && app.cloudConfig.getEx_field() != null) {
            app.cloudConfig.getEx_field().school_top_flag
        } else {
            ""
        }

        // "schoollogo" shows a logo with a name, "customer" a full-size image, and any other flag
        // the default title bar.
        val centerView = when (schoolTopFlag) {
            "schoollogo" -> {
                val customTitleBarBean =
                    app.cloudConfig.getEx_field().school_top_url.get("schoollogo") as CustomTitleBarBean.TitleInfoBean

                showLogoTitleView(customTitleBarBean.img, customTitleBarBean.words)
            }
            "customer" -> {
                val customTitleBarBean =
                    app.cloudConfig.getEx_field().school_top_url.get("customer") as CustomTitleBarBean.TitleInfoBean
                showCustomerTitle(customTitleBarBean.img)
            }
            else -> {
                IphoneTitleBar.create(activity, R.drawable.icon_first_page_logo)
            }
        }

        centerTitleBar.addView(centerView)
        // The header holds the ad banner and scrolls with the list as its header view.
        headerView = this.inflater!!.inflate(R.layout.header_main, null)
        adBanner = headerView.findViewById(R.id.ad_banner)

        // resize ad banner
        val adBannerParam = adBanner!!.layoutParams
        val screenSize = AppDialogUtils.getScreenSize(activity)
        // The banner height is half of the screen width. For example, 1080 gives 540.
        adBannerParam.height = screenSize.x / 2
        adBanner!!.requestLayout()

        //下拉刷新
        refreshLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.vsf_refresh)!!
        refreshLayout.setColorSchemeResources(R.color.pull_refresh_color_1)
        // Pull-to-refresh is delegated to MainPageRefreshListener, which is given this fragment.
        refreshListener = MainPageRefreshListener(activity, this, refreshLayout)
        refreshLayout.setOnRefreshListener(refreshListener)

        listView = rootView.findViewById<ListView>(R.id.lv_main)!!
        listView.addHeaderView(headerView)
        // Both maps are keyed by layout id and passed to AppListAdapter together with
        // displayItems.
        val dataKeyMap = HashMap<Int, Array<String>>()
        dataKeyMap[ITEM_LAYOUTS[ITEM_TYPE_ROW_DATA]] = ROW_DATA_KEYS
        dataKeyMap[ITEM_LAYOUTS[ITEM_TYPE_RECOMMEND]] = RECOMMEND_KEYS
        dataKeyMap[ITEM_LAYOUTS[ITEM_TYPE_CARD]] = CARD_KEYS
        dataKeyMap[ITEM_LAYOUTS[ITEM_TYPE_DIVIDER]] = DIVIDER_KEYS
        dataKeyMap[ITEM_LAYOUTS[ITEM_TYPE_EMPTY_APP]] = EMPTY_APP_KEYS
        dataKeyMap[ITEM_LAYOUTS[ITEM_TYPE_APP_STORE]] = APP_STORE_KEYS
        dataKeyMap[ITEM_LAYOUTS[ITEM_TYPE_MAIN_MY_APP_TITLE]] = ITEM_STORE_KEY_ARRAY
        dataKeyMap[ITEM_LAYOUTS[ITEM_TYPE_TIPS]] = TIPS_KEYS
        dataKeyMap[ITEM_LAYOUTS[ITEM_TYPE_BUSINESS]] = BUSINESS_KEYS

        val dataIDMap = HashMap<Int, IntArray>()
        dataIDMap[ITEM_LAYOUTS[ITEM_TYPE_ROW_DATA]] = ROW_DATA_IDS
        dataIDMap[ITEM_LAYOUTS[ITEM_TYPE_RECOMMEND]] = RECOMMEND_IDS
        dataIDMap[ITEM_LAYOUTS[ITEM_TYPE_CARD]] = CARD_IDS
        dataIDMap[ITEM_LAYOUTS[ITEM_TYPE_DIVIDER]] = DIVIDER_IDS
        dataIDMap[ITEM_LAYOUTS[ITEM_TYPE_EMPTY_APP]] = EMPTY_APP_STORE_IDS
        dataIDMap[ITEM_LAYOUTS[ITEM_TYPE_APP_STORE]] = APP_STORE_LAYOUT_IDS
        dataIDMap[ITEM_LAYOUTS[ITEM_TYPE_MAIN_MY_APP_TITLE]] = ITEM_STORE_NARRAY

        dataIDMap[ITEM_LAYOUTS[ITEM_TYPE_TIPS]] = TIPS_IDS
        dataIDMap[ITEM_LAYOUTS[ITEM_TYPE_BUSINESS]] = BUSINESS_IDS
        adapter = AppListAdapter(
            activity, displayItems, ITEM_LAYOUTS, dataKeyMap, dataIDMap,
            ImageLoaderUtils.defaultOptions
        )
        // Must be set before the first bind so that cards, recommend lists, tips and business rows
        // get their custom binding.
        adapter.itemBinder = this.itemBinder
        listView.adapter = adapter


        // initialize constant items
        emptyAppItem = HashMap()
        // Constant rows reused across rebuilds; both open the app center through
        // appStoreClickListener, and updateFlags later fills their divider flag.
        emptyAppItem!![EMPTY_APP_KEYS[0]] = appStoreClickListener
        emptyAppItem!![ITEM_TYPE] = ITEM_TYPE_EMPTY_APP
        appStoreItem = HashMap()
        appStoreItem!![APP_STORE_KEYS[0]] = appStoreClickListener
        appStoreItem!![ITEM_TYPE] = ITEM_TYPE_APP_STORE

        refreshListener.setRefreshing(false)
        return rootView
    }

    /**
     * Returns an unattached view that the caller adds to the center title bar.
     */
    private fun showLogoTitleView(img: String?, words: String?): View {
        val titleView = LayoutInflater.from(activity).inflate(R.layout.title_content_logo_name, null)
        val logoView = titleView.findViewById<ImageView>(R.id.iv_title_school_logo)!!
        val nameView = titleView.findViewById<TextView>(R.id.tv_title_school_name)!!
        ImageLoaderUtils.displayImage(logoView, img)
        nameView.text = words
        return titleView
    }

    /**
     * Fills the whole center area with the image, stretched by FIT_XY whatever its aspect ratio.
     */
    private fun showCustomerTitle(img: String?): View {
        val imageView = ImageView(activity)
        imageView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        ImageLoaderUtils.displayImage(imageView, img)
        return imageView
    }
    //</editor-fold>

    //<editor-fold desc="Item binding">
    private val itemBinder = object : AppListAdapter.ItemBinder {
        // Dispatches on the view id and the runtime type of data; returns true for each pair it
        // has bound and false for all others.
        override fun bind(view: View, data: Any?, extra: Any?): Boolean {
            // A row of up to four apps, as built by rebuildItems.
            if (view.id == R.id.app_item_main && data is List<*>) {
                (view as MainAppItemView).setData(data as List<AppBean>)
                return true
            } else if (view.id == R.id.cv_item_main && data is AppBean) {
                val appBean = data
                val cardView = view as CardView
                // The card keeps its expand state on the bean, so it survives view recycling and
                // rebuilds; the list only redraws. Set before binding, which wires the label.
                cardView.expandListener = ExpandableCardContentView.ExpandListener { adapter.notifyDataSetChanged() }
                cardView.bindData(appBean) { adapter.notifyDataSetChanged() }
                return true
            } else if (view.id == R.id.list_divider_ll_title && data is String) {
                // The divider's bgColor entry is a colour string such as "#RRGGBB" or "#AARRGGBB".
                view.setBackgroundColor(Color.parseColor(data))
                return true
            } else if (view.id == R.id.rv_recommend_list && data is List<*>) {
                val recyclerView = view as RecyclerView
                recommendAdapter = recyclerView.adapter as GenericAdapter<AppBean>?
                if (recommendAdapter != null && data === recommendAdapter!!.getData()) {
                    recommendAdapter!!.setData(data as List<AppBean>)
                    recommendAdapter!!.notifyDataSetChanged()
                } else {
                    recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                    recommendAdapter = createRecommendAdapter(data as List<AppBean>)
                    recyclerView.adapter = recommendAdapter
                }
                return true
            } else if (view.id == R.id.v_tips_banner) {
                // The banner ignores the bound value and always uses tipsList; the view is kept so
                // onResume and onPause can start and stop it.
                val bannerView = view as TipsBannerView
                tipsBannerView = bannerView
                bannerView.setData(tipsList)
                bannerView.startAutoPlay()
                return true
            } else if (view.id == R.id.tips_container && data is Boolean) {
                val padding = DensityUtils.dp2px(app, 7f)
                // true, meaning the recommend row is shown above, drops the 7dp top padding; false
                // keeps 7dp above and below.
                view.setPadding(0, if (data) 0 else padding, 0, padding)
                return true
            } else if (view.id == R.id.cv_item_main_business && data is BusinessBean) {
                val businessBean = data
                val businessCardView = view as BusinessCardView
                // Unlike regular cards, the business card's expand state is toggled here on the
                // bean before the redraw, so it survives recycling.
                businessCardView.expandListener = ExpandableCardContentView.ExpandListener {
                    businessBean.setExpand(!businessBean.isExpand)
                    adapter.notifyDataSetChanged()
                }
                businessCardView.setData(businessBean)
                return true
            } else if (view.id == R.id.v_divider_business && data is Boolean) {
                // Hidden when the business divider flag set in rebuildItems is false.
                view.visibility = if (data) View.VISIBLE else View.GONE
                return true
            }
            return false
        }
    }

    /**
     * Builds a single-view-type adapter over the given list; each cell shows icon, name and an add
     * button whose selected state mirrors isCollection.
     */
    private fun createRecommendAdapter(list: List<AppBean>): GenericAdapter<AppBean> {
        val recommendAdapter = GenericAdapter<AppBean>(activity, list)
        recommendAdapter.addItemViewDelegate(object : ItemViewDelegate<AppBean> {
            override fun convert(holder: ViewHolder, item: AppBean, position: Int) {
                val root = holder.getView(R.id.ll_recommend_app_root) as LinearLayout
                (root.layoutParams as RecyclerView.LayoutParams).leftMargin =
                    DensityUtils.dp2px(activity, if (position == 0) 12f else 6f)
                root.requestLayout()
                val icon = holder.getView(R.id.iv_recommend_app_icon) as ImageView
                ImageLoader2.displayImage(activity, item.icon, icon)
                holder.setText(R.id.tv_recommend_app_name, item.app_name)
                holder.setSelected(R.id.btn_recommend_app_add, item.isCollection)
                // Tapping the cell opens the app; tapping the add button toggles its collection
                // through FavoriteAppClickListener.
                holder.setOnClickListener(R.id.ll_recommend_app_root, AppClickListener(activity, item))
                holder.setOnClickListener(
                    R.id.btn_recommend_app_add,
                    FavoriteAppClickListener(item, activity, app.nativeAppManager)
                )
            }

            // Always true, because the list has one layout.
            override fun isForViewType(item: AppBean): Boolean {
                return true
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_recommend_app_item
            }
        })
        return recommendAdapter
    }
    //</editor-fold>

    //<editor-fold desc="BroadcastReceiver">
    private val appChangeReceiver = object : BroadcastReceiver() {

        // Intents without an action are ignored; each registered action either refetches, edits
        // displayItems in place, or updates the app-center badge count.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            when (action) {
                "com.prirarix.whistle.action_receive_service_manager_edit" -> refreshData(true)
                "com.prirarix.whistle.action_card_add_state_changed_4_main" -> refreshCards()
                "com.prirarix.whistle.app_is_new_info_changed" -> {
                    // Each new-info broadcast lowers the app-center badge count by one.
                    appCenterBean?.let { it.setNewApp(it.newAppCount - 1) }
                    adapter.notifyDataSetChanged()
                }
                "com.prirarix.whistle.action_receive_hide_card" -> {
                    // The hidden card's app id comes as a Serializable extra named "data".
                    val cardAppId = intent.getSerializableExtra("data") as String?
                    hideCard(cardAppId)
                }
                "com.prirarix.whistle.action_receive_hide_recommend_app" -> {
                    // State 111 with a close time in seconds marks the recommend row as closed;
                    // shouldShowRecommend shows it again once the response reports a non-zero
                    // recommend new_count.
                    PreferenceUtils.putInt("SP_KEY_MAIN_RECOMMEND_STATE", 111)
                    PreferenceUtils.putLong("sp_key_main_recommend_state_close_time", System.currentTimeMillis() / 1000)

                    // Removed only if currently shown; the tips container then loses its recommend
                    // flag and gets its top padding back.
                    if (recommendItem != null && displayItems.indexOf(recommendItem!!) != -1) {
                        mainAppItems.remove(recommendItem!!)
                        displayItems.remove(recommendItem!!)
                        updateFlags()

                        if (tipsItem != null) {
                            tipsItem!![TIPS_KEYS[1]] = false
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
                "com.prirarix.whistle.action_receive_hide_home_tips" -> {
                    // State 211 marks tips as closed; rebuildItems shows them again only when
                    // tipsResult.tips_falg is 1.
                    PreferenceUtils.putInt("sp_key_main_tips_state", 211)
                    PreferenceUtils.putLong("sp_key_main_tips_close_time", System.currentTimeMillis() / 1000)

                    if (tipsItem != null && displayItems.indexOf(tipsItem!!) != -1) {
                        if (mainAppItems.indexOf(tipsItem!!) != -1) {
                            mainAppItems.remove(tipsItem!!)
                        }

                        displayItems.remove(tipsItem!!)
                        updateFlags()

                        adapter.notifyDataSetChanged()
                    }
                }
                "RED_DOT_STATE_CHANGED" -> {
                    val newCount: Int
                    // The badge is set to 1 when app states have changed and 0 otherwise.
                    if (appStateManager.isAppStateChanged()) {
                        newCount = 1
                    } else {
                        newCount = 0
                    }
                    appCenterBean?.setNewApp(newCount)
                    adapter.notifyDataSetChanged()
                }
                "com.prirarix.whistle.action_receive_app_disable" -> refreshData(true)
                "com.prirarix.whistle.action_receive_business_app_sort_changed" -> refreshCards()
                "com.prirarix.whistle.action_receive_recommend_app_setting_change" -> if (PreferenceUtils.getInt("SP_KEY_MAIN_RECOMMEND_STATE", 110) == 112) {
                    if (recommendItem != null && displayItems.indexOf(recommendItem!!) != -1) {
                        mainAppItems.remove(recommendItem!!)

                        displayItems.remove(recommendItem!!)
                        updateFlags()

                        if (tipsItem != null) {
                            tipsItem!![TIPS_KEYS[1]] = false
                        }
                        adapter.notifyDataSetChanged()
                    }
                } else {
                    if (recommendItem == null || mainAppItems.indexOf(recommendItem!!) == -1) {// add recommend to item
                        buildRecommendItem(favoriteResult)
                        rebuildItems()
                    }
                }
                "com.prirarix.action_update_home_page_new_flag" -> refreshData(true)
            }
        }
    }

    private val appStateListener = object : NativeAppManager.AppStatusListener {
        // Marks the matching recommend bean first so the horizontal list updates at once, then
        // refetches favorites.
        override fun onCollectChanged(appId: String?, isCollect: Boolean) {
            if (appId != null) {
                updateRecommendCollectState(appId, isCollect)
                refreshData(false)
            }
        }

        // Un-collecting only refetches; the recommend list is rebuilt from the new response.
        override fun onUncollectChanged(appId: String?, isCollect: Boolean) {
            if (appId != null) {
                refreshData(false)
            }
        }

        override fun onFollowChanged(appbean: AppBean?, isFollow: Boolean) {}
    }

    /**
     * Stops at the first bean with the id. The beans are the list held in recommendItem, which the
     * bound recommend adapter also shows, so a redraw is enough.
     */
    private fun updateRecommendCollectState(appId: String, isCollected: Boolean) {
        if (recommendItem != null) {
            val recommendBeans = recommendItem!![RECOMMEND_KEYS[0]] as List<AppBean>
            for (bean in recommendBeans) {
                if (bean.app_id == appId) {
                    bean.setIscollection(isCollected)
                    if (recommendAdapter != null) {
                        recommendAdapter!!.notifyDataSetChanged()
                    }
                    return
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="API">
    fun refreshData(isShowProgressDialog: Boolean) {
        // Counts as one pending request until its response calls finishRefresh.
        pendingRequests++
        ApiClient.getInstance().getCollectionList(999999, object : ResponseCallback<Any>() {

            override fun onResponse(response: HttpResponse2<Any>) {
                // Called before the result is checked, so failures also release the pending count.
                finishRefresh()
                val result = response.data as DataObject<GetAllFavoriteResultBean>?
                if (result!!.isOk) {
                    showFavorites(result.data)
                    LogUtils.i("refresh", "get all favorite apps succeed")
                } else {
                    onFavoriteFailed(result)
                }
            }
        })
    }

    /**
     * Shows a network toast only when offline, then replays the last cached gallery JSON, if any,
     * into the ad banner.
     */
    fun onCarouselGalleryFailed(result: DataObject<GetCarouselGalleryResultBean>) {
        LogUtils.i("refresh", "get carousel gallery failed : error code is " + result.status + " and error msg is " + result.msg)
        if (!WhistleUtils.isNetworkAvailable(activity)) {
            MessageToast.createWithText(
                app.resources
                    .getString(R.string.network_Unavailable), 0
            ).show()
        }
        val oldJson = PreferenceUtils.getString("key_main_gallery_list", "")
        if (!TextUtils.isEmpty(oldJson)) {
            val cacheBean = WhistleUtils.getGson().fromJson(oldJson, GetCarouselGalleryResultBean::class.java)
            adBanner!!.setBanners(cacheBean.carousel_gallery)
            adBanner!!.startAutoScroll()
        }
    }

    fun onFavoriteFailed(result: DataObject<GetAllFavoriteResultBean>) {
        LogUtils.i("refresh", "get all favorite apps failed : error code is " + result.status + " and error msg is " + result.msg)
        // Reads the JSON that showFavorites writes on every success; a cache that fails to parse
        // is logged and the list stays as it was.
        val oldJson = PreferenceUtils.getString("key_main_app_list", "")
        if (!TextUtils.isEmpty(oldJson)) {
            try {
                val cacheBean = WhistleUtils.getGson().fromJson(oldJson, GetAllFavoriteResultBean::class.java)
                showFavorites(cacheBean)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }

        }
    }

    fun refreshCards() {
        // Same pending-request pattern as refreshData, applied to the card list.
        pendingRequests++
        ApiClient.getInstance().collectCard(object : ResponseCallback<Any>() {
            override fun onResponse(response: HttpResponse2<Any>) {
                finishRefresh()
                val result = response.data as DataObject<CardListResultBean>?
                if (result!!.isOk) {
                    val cardList = result.data
                    showCards(cardList)
                    LogUtils.i("refresh", "get home card list succeed")
                } else {
                    onCardListFailed(result)
                }
            }
        })

    }

    fun onCardListFailed(result: DataObject<CardListResultBean>) {
        LogUtils.i("refresh", "get home card list failed : error code is " + result.status + " and error msg is " + result.msg)
        // Status 404 is shown as the network-unavailable text; other statuses show the server
        // message.
        MessageToast.showText(if (result.status == 404)
            app.resources
                .getString(R.string.network_Unavailable) else result.msg)
        // Falls back to the in-memory card list kept by the card manager, if there is one.
        val cardList = app.cardManager.cardList
        if (cardList != null) {
            showCards(cardList)
        }
    }

    fun showCards(cardList: CardListResultBean) {
        // Clears the card manager's list and card data, in memory and in preferences, before
        // storing and saving the new list, so no stale card data outlives a refresh.
        val cardManager = app.cardManager
        //刷新前清理卡片的缓存数据
        cardManager.cardList = null
        PreferenceUtils.remove("key_card_app_list")
        cardManager.cards.clear()
        PreferenceUtils.remove("key_card_data_list")

        cardManager.cardList = cardList
        cardManager.save()
        cardItems.clear()
        val businessList = cardList.list_data
        val businessBean = cardList.business

        if (businessBean != null) {
            businessItem = HashMap()
            businessItem!![BUSINESS_KEYS[0]] = businessBean
            businessItem!![ITEM_TYPE] = ITEM_TYPE_BUSINESS
        }
        // Every card but the last gets a divider: three cards give true, true, false.
        for (i in businessList.indices) {
            val item = HashMap<String, Any>()
            val appBean = businessList[i]
            item[CARD_KEYS[0]] = appBean
            item[CARD_KEYS[1]] = i != businessList.size - 1
            item[ITEM_TYPE] = ITEM_TYPE_CARD
            cardItems.add(item)
        }

        totalCardCount = cardList.total
        val visibility = if (totalCardCount == 0) View.GONE else View.VISIBLE
        // The footer is inflated and added only on the first call, when the list has no footer;
        // later calls just update its visibility. footerView is lateinit, so this order must hold.
        if (listView.footerViewsCount != 0) {
            footerView.findViewById<View>(R.id.ll_main_manager_card)!!.visibility = visibility
        } else {
            footerView = inflater!!.inflate(R.layout.footer_main_card_manager, null)
            footerView.findViewById<View>(R.id.ll_main_manager_card)!!.visibility = visibility
            footerView.findViewById<View>(R.id.ll_main_manager_card)!!.setOnClickListener(this)
            // The support line is shown only when its string resource is non-empty.
            if (!TextUtils.isEmpty(app.resources.getString(R.string.main_footer_support_wording))) {
                footerView.findViewById<View>(R.id.tv_main_footer_support)!!.visibility = View.VISIBLE
            }
            listView.addFooterView(footerView)
        }
        rebuildItems()
    }

    private fun hideCard(appId: String?) {
        // Does nothing without a network; otherwise shows loading and asks the server to hide the
        // card, removing it locally only on success.
        if (WhistleUtils.checkNetwork(activity, true)) {
            showLoading()
            val callback = object : HttpCallback<Any>(loadingView) {
                override fun onSuccess(response: HttpResponse2<Any>) {
                    super.onSuccess(response)
                    removeCard(appId)
                }

                override fun onFailure(response: HttpResponse2<Any>) {
                    if (loadingView != null) {
                        loadingView.hide()
                    }
                    // Status 60082 opens the permission dialog, whose action refetches the card
                    // list; other failures go to the default handling with the failMessage set
                    // below.
                    if ((response.data as DataObject<*>).status == 60082) {
                        AppDialogUtils.showAppPermissionDialog(activity, appId, object : ContinuousClickListener() {
                            override fun onContinuousClick(v: View) {
                                refreshCards()
                            }
                        })
                    } else {
                        super.onFailure(response)
                    }
                }
            }
            callback.failMessage = "隐藏卡片失败！"
            ApiClient.getInstance().hideCard(appId, callback)
        }
    }

    private val searchClickListener = object : ContinuousClickListener(500) {
        override fun onContinuousClick(view: View) {
            ARouter.getInstance().build("/core/main/search").navigation()
        }
    }

    private val techSupportClickListener = object : LoginClickListener() {
        override fun onLoginReady() {
            WhistleUtils.openServiceChat(activity, "admin", "智能客服", "boy", true)
        }
    }

    /**
     * Toggles the more popup; the event is recorded only when it opens.
     */
    private val moreClickListener = View.OnClickListener {
        if (morePopup != null && morePopup!!.isShowing) {
            morePopup!!.dismiss()
        } else {
            showMorePopup()
            StatisticsUtils.recordEvent(activity, "020", StatisticsUtils.getPageName())
        }
    }

    fun showFavorites(result: GetAllFavoriteResultBean) {
        // refresh view
        mainAppItems.clear()
        this.favoriteResult = result
        val favoriteJson = WhistleUtils.getGson().toJson(result)
        PreferenceUtils.putString("key_main_app_list", favoriteJson)
        val collectList: List<AppBean>
        var mainAppList: List<AppBean>
        val collection = result.collection

        // A missing collection or list_data gives count 0 and no apps; a missing main_data alone
        // gives an empty main list.
        if (collection == null || collection.list_data == null) {
            appStateManager.setCount(0)
            collectList = ArrayList()
            mainAppList = ArrayList()
        } else {
            appStateManager.setCount(collection.getCount())
            collectList = collection.list_data
            mainAppList = collection.main_data
            if (mainAppList == null) {
                mainAppList = ArrayList()
            }
        }
        favoriteApps.clear()
        // main_data is used only when list_data is non-empty: an empty list_data with three apps
        // in main_data leaves favoriteApps empty.
        if (!collectList.isEmpty()) {
            favoriteApps.addAll(mainAppList)
        }
        rebuildItems()
    }

    fun shouldShowRecommend(): Boolean {
        // Returns false before any response and in state 112. In state 111 it stays false while
        // recommend new_count is 0; a non-zero count resets the state to 110 and clears the close
        // time, so later calls return true. Any other state returns true. The reset means even
        // asking can write preferences.
        val favoriteResult = this.favoriteResult
        val recommendState = PreferenceUtils.getInt("SP_KEY_MAIN_RECOMMEND_STATE", 110)
        var result = false
        if (recommendState != 112 && favoriteResult != null) {
            val recommendList = favoriteResult.recommend

            if (recommendState == 111) {
                if (recommendList.getNew_count() == 0) {
                    return result
                }
                PreferenceUtils.putInt("SP_KEY_MAIN_RECOMMEND_STATE", 110)
                PreferenceUtils.remove("sp_key_main_recommend_state_close_time")
            }
            result = true
        }
        return result
    }

    private fun buildRecommendItem(favoriteBean: GetAllFavoriteResultBean?) {
        // Leaves recommendItem null when recommend is hidden or empty, or when every entry is
        // already collected.
        if (favoriteBean == null || !shouldShowRecommend()) {
            recommendItem = null
            return
        }
        val recommendBeans = favoriteBean.recommend.list_data
        if (recommendBeans == null || recommendBeans.size == 0) {
            recommendItem = null
            return
        }
        val uncollectRecommends = ArrayList<AppBean>()
        val collectRecommends = ArrayList<AppBean>()
        for (recommend in recommendBeans) {
            if (recommend.isCollection) {
                collectRecommends.add(recommend)
            } else {
                uncollectRecommends.add(recommend)
            }
        }
        if (uncollectRecommends.isEmpty()) {
            recommendItem = null
            return
        }
        // Reorders the response's own list so uncollected come first: [A collected, B, C
        // collected] becomes [B, A, C]. Refilling in place keeps recommendItem, favoriteResult and
        // the bound adapter on one instance.
        recommendBeans.clear()
        recommendBeans.addAll(uncollectRecommends)
        recommendBeans.addAll(collectRecommends)

        // Its menu button opens the card menu with 1, while AppMenuClickListener passes 2.
        val menuClickListener = View.OnClickListener { v ->
            CardPopupUtils.showCardMenu(activity, v, null, 1)
        }
        recommendItem = HashMap<String, Any>()
        recommendItem!![RECOMMEND_KEYS[0]] = recommendBeans
        recommendItem!![RECOMMEND_KEYS[1]] = menuClickListener
        recommendItem!![ITEM_TYPE] = ITEM_TYPE_RECOMMEND
    }

    private fun updateFlags() {
        // The divider under the empty or app-store row shows when there is at least one card or an
        // enabled business row; the recommend divider is always on.
        val shouldShowDivider = !CollectionUtils.isEmpty(cardItems) || isBusinessEnabled()

        if (emptyAppItem != null) {
            emptyAppItem!![EMPTY_APP_KEYS[1]] = shouldShowDivider
        }

        if (appStoreItem != null) {
            appStoreItem!![APP_STORE_KEYS[1]] = shouldShowDivider
        }

        if (recommendItem != null) {
            recommendItem!![RECOMMEND_KEYS[2]] = true
        }
    }

    /**
     * True only when the cloud config opens business and a card response has supplied a business
     * bean.
     */
    private fun isBusinessEnabled() = WhistleApplication.getInstance().cloudConfig.isBusinessOpen && businessItem != null

    /**
     * Rebuilds displayItems from scratch. Until favoriteResult is set it does nothing, because the
     * "my apps" section reads it.
     */
    fun rebuildItems() {
        // Order is recommend, tips, my-apps title, app rows or the empty item, app store,
        // business, then cards. Requires onCreateContentView to have run, because it uses the
        // constant items and the adapter.
        val favoriteResult = this.favoriteResult ?: return
        updateFlags()

        displayItems.clear()
        // recommend
        buildRecommendItem(favoriteResult)
        // Run again because buildRecommendItem may have made a new recommendItem that needs its
        // divider flag.
        updateFlags()
        // main app items
        mainAppItems.clear()
        // Asked again here; buildRecommendItem has already reset any closed state that new
        // recommendations reopened.
        if (recommendItem != null && shouldShowRecommend()) {
            mainAppItems.add(recommendItem!!)
        }

        if (tipsItem != null) {
            val tipsResult = this.tipsResult
            // Tips need the cloud switch; when closed (211) they return only if
            // tipsResult.tips_falg is 1, which also resets the state to 210.
            var shouldShowTips = WhistleApplication.getInstance().cloudConfig.isTipsOpen
            if (shouldShowTips) {
                val tipsState = PreferenceUtils.getInt("sp_key_main_tips_state", 210)
                if (tipsState == 211) {
                    if (tipsResult == null || tipsResult.tips_falg != 1) {
                        shouldShowTips = false
                    } else {
                        PreferenceUtils.putInt("sp_key_main_tips_state", 210)
                    }
                }
            }

            if (shouldShowTips) {
                tipsItem!![TIPS_KEYS[1]] = recommendItem != null && shouldShowRecommend()
                mainAppItems.add(tipsItem!!)
            }
        }

        // item_list_title
        val item = HashMap<String, Any>()
        item[ITEM_TYPE] = ITEM_TYPE_MAIN_MY_APP_TITLE
        mainAppItems.add(item)

        val favorites = ArrayList(favoriteApps)
        // When withOutApp() is true the empty item stands alone; otherwise the app-center tile is
        // added after the favorites, followed by app rows and the app-store row.
        if (favoriteResult.withOutApp()) {
            mainAppItems.add(emptyAppItem!!)
        } else {
            appCenterBean = AppBean.getAppCenterInfo(activity)
            appStateManager.isAppStateChanged()
            appCenterBean!!.setNewApp(favoriteResult.new_app_count)
            favorites.add(appCenterBean!!)
            // Splits favorites into rows of four: 6 favorites plus the app-center tile make 7,
            // giving rows of 4 and 3.
            run {
                var i = 0
                while (i < favorites.size) {
                    val appBeans = ArrayList<Any>(4)
                    for (j in 0 until 4) {
                        if (i + j >= favorites.size) {
                            break
                        }
                        appBeans.add(favorites[i + j])
                    }
                    val rowItem = HashMap<String, Any>()
                    rowItem[ROW_DATA_KEYS[0]] = appBeans
                    rowItem[ROW_DATA_KEYS[1]] = true
                    rowItem[ITEM_TYPE] = ITEM_TYPE_ROW_DATA
                    mainAppItems.add(rowItem)
                    i += 4
                }
            }
            mainAppItems.add(appStoreItem!!)
        }

        displayItems.addAll(mainAppItems)

        if (isBusinessEnabled()) {
            // The business divider shows unless the card list is empty while totalCardCount is
            // positive: no cards with total 0 shows it, no cards with total 5 hides it.
            businessItem!![BUSINESS_KEYS[1]] = !CollectionUtils.isEmpty(cardItems) || (CollectionUtils.isEmpty(cardItems) && totalCardCount <= 0)
            displayItems.add(businessItem!!)
        }

        //卡片在业务后面
        displayItems.addAll(cardItems)
        adapter.notifyDataSetChanged()
    }

    fun removeCard(appId: String?) {
        // Removes the first card row with the id and rebuilds, then drops that card's cached data
        // by card_url and its entry in the manager's list, saving each. The loop ends right after
        // the removal, so the changed list is never iterated further.
        for (item in this.cardItems) {
            val bean = item[CARD_KEYS[0]] as AppBean
            if (appId == bean.app_id) {
                cardItems.remove(item)
                rebuildItems()

                val manager = this.app.cardManager
                val url = bean.card_url
                manager.cards.remove(url)
                manager.saveCardData()

                // The manager's list is saved only when the card is found in a non-empty list.
                val listData = manager.cardList.list_data
                if (listData != null && listData.size > 0) {

                    var removeBean: AppBean? = null
                    for (appBean in listData) {
                        if (appBean.app_id == bean.app_id) {
                            removeBean = appBean
                            break
                        }
                    }
                    if (removeBean != null) {
                        listData.remove(removeBean)
                        manager.save()
                    }
                    return
                }
                break
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Lifecycle">
    override fun onClick(v: View) {
        // Only the footer's manage-card entry uses this fragment as listener; it opens card
        // management and records the event.
        startActivity(Intent(activity, CardManageActivity::class.java))
        StatisticsUtils.recordEvent(activity, "075", StatisticsUtils.getPageName())
    }

    override fun onResume() {
        super.onResume()
        // Restarts the banners stopped in onPause.
        adBanner!!.startAutoScroll()
        if (tipsBannerView != null) {
            tipsBannerView!!.startAutoPlay()
        }

        // The guide bubble appears until it has been dismissed once, which stores
        // is_show_guide_main; guideShown blocks a second show before that.
        if (!SpHelper.getBoolean("is_show_guide_main", false) && !guideShown) {
            // Adding 0.5 to the margin dimension before toInt rounds it to the nearest pixel, for
            // example 12.6 gives 13.
            GuideBubble.show(
                activity,
                rightTitlePanel,
                GuideBubble.BOTTOM_ARROW,
                (0.5 + app.resources.getDimension(R.dimen.popup_guide_main_margin_top)).toInt(),
                false,
                PopupWindow.OnDismissListener { SpHelper.putBoolean("is_show_guide_main", true) })
            guideShown = true
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing the handlers' queued messages stops auto play and auto scroll until onResume.
        if (tipsBannerView != null) {
            tipsBannerView!!.bannerHandler.removeCallbacksAndMessages(null)
        }
        adBanner!!.autoScrollHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        // Undoes the registrations made in onCreate.
        nativeAppManager.removeListener(appStateListener)
        BroadcastUtils.unregister(appChangeReceiver)
        super.onDestroy()
    }
    //</editor-fold>

    //<editor-fold desc="Refresh">
    fun finishRefresh() {
        // With favorites and cards both in flight the count is 2; the first answer brings it to 1
        // and the spinner keeps going, the second brings it to 0 and stops it.
        pendingRequests--
        if (pendingRequests == 0) {
            refreshLayout.isRefreshing = false
        }
    }
    //</editor-fold>

    //<editor-fold desc="Sub Classes & Inner Classes">
    override fun onBackPressed(): Boolean {
        // Consumes the back press to close the more popup while it is showing.
        return if (morePopup != null && morePopup!!.isShowing) {
            morePopup!!.dismiss()
            true
        } else {
            super.onBackPressed()
        }
    }

    private fun showMorePopup() {
        // Builds the full-screen popup once; each call then refreshes the notice entry, shows the
        // popup and slides the panel down from above over 200ms.
        if (morePopup == null) {
            val contentView = LayoutInflater.from(activity).inflate(R.layout.popup_first_page_more, null, false)
            // Not focusable; it is made outside-touchable below, and tapping its backdrop
            // dismisses it.
            morePopup = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false)

            morePanel = contentView.findViewById(R.id.popup_more_btn_panel)
            sendNoticeView = contentView.findViewById(R.id.ll_send_notice)

            val startChat = contentView.findViewById<View>(R.id.ll_start_chat)!!
            if (WhistleUtils.isChatOpen()) {
                startChat.visibility = View.VISIBLE
            }

            val startQrDecode = contentView.findViewById<View>(R.id.ll_start_qrdecode)!!
            val startContact = contentView.findViewById<View>(R.id.ll_start_contacts)!!
            val container = contentView.findViewById<View>(R.id.pup_panel)!!

            val statusHeight = AppDialogUtils.getStatusBarHeight(activity)
            val componentHeight = AppDialogUtils.dpToPx(56f, activity)
            // On API 21 and lower the status bar height is added to the 56dp offset; newer
            // versions use 56dp alone.
            val containerMarginTop = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) statusHeight + componentHeight else componentHeight
            val containerLp = container.layoutParams as LinearLayout.LayoutParams
            containerLp.setMargins(0, containerMarginTop, 0, 0)

            sendNoticeView!!.setOnClickListener {
                //跳转到【通知发布】
                val intent = Intent(activity, NoticePublishActivity::class.java)
                startActivity(intent)
                morePopup!!.dismiss()
                StatisticsUtils.recordEvent(activity, "021", StatisticsUtils.getPageName())
            }
            startChat.setOnClickListener {
                //跳转到【网信】
                val intent = Intent(activity, ContactsActivity::class.java)
                intent.putExtra("start_for", 1)
                startActivity(intent)
                morePopup!!.dismiss()
                StatisticsUtils.recordEvent(activity, "022", StatisticsUtils.getPageName())
            }
            startQrDecode.setOnClickListener {
                //跳转到【二维码】
                val intent = Intent(activity, QRDecodeActivity::class.java)
                startActivity(intent)
                morePopup!!.dismiss()
                StatisticsUtils.recordEvent(activity, "023", StatisticsUtils.getPageName())
            }
            startContact.setOnClickListener {
                val intent = Intent(activity, ContactsActivity::class.java)
                startActivity(intent)
                morePopup!!.dismiss()
                StatisticsUtils.recordEvent(activity, "112", StatisticsUtils.getPageName())
            }
            contentView.setOnClickListener {
                morePopup!!.dismiss()
            }
            // A negative top margin equal to the panel's measured height puts it just out of view:
            // a height of 300 gives -300.
            morePanel!!.measure(0, 0)
            val morePanelHeight = morePanel!!.measuredHeight
            val parentParams = morePanel!!.layoutParams as LinearLayout.LayoutParams
            parentParams.topMargin = -morePanelHeight
            // 0 turns off the window's own animation, so only the slide below plays.
            morePopup!!.animationStyle = 0
        }
        val oldVisibility = sendNoticeView!!.visibility
        sendNoticeView!!.visibility = if (app.noticePublishEnabled) View.VISIBLE else View.GONE
        // When the notice entry's visibility changes the panel height changes too, so the panel is
        // measured again and the hidden offset reset.
        if (oldVisibility != sendNoticeView!!.visibility) {
            morePanel!!.measure(0, 0)
            val morePanelHeight = morePanel!!.measuredHeight
            val parentParams = morePanel!!.layoutParams as LinearLayout.LayoutParams
            parentParams.topMargin = -morePanelHeight
        }
        morePopup!!.isOutsideTouchable = true
        // activity must be a MainActivity.
        morePopup!!.showAtLocation((activity as MainActivity).contentView, Gravity.NO_GRAVITY, 0, 0)
        // Translating from 0 to the panel height cancels the negative margin: with 300 the panel
        // moves from -300 to 0.
        val morePanelHeight = morePanel!!.measuredHeight
        val anim = ValueAnimator.ofFloat(0f, 1f)
        anim.duration = 200.toLong()
        anim.interpolator = DecelerateInterpolator()
        anim.addUpdateListener { valueAnimator ->
            val percent = valueAnimator.animatedValue as Float
            val currTransY = morePanelHeight * percent
            morePanel!!.translationY = currTransY
        }
        anim.start()
    }

    /**
     * Shared by the empty-app and app-store rows; opens the app center.
     */
    private val appStoreClickListener = object : ContinuousClickListener(1000) {
        override fun onContinuousClick(view: View) {

            val intent = Intent(activity, AppCenterActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Add-button handler for recommend cells; after a toggle the button's selected state follows
     * the bean's collection flag.
     */
    inner class FavoriteAppClickListener(appBean: AppBean, context: Context, manager: NativeAppManager) :
        AppItemClickListener(appBean, context, manager) {

        override fun toggleCollection() {
            super.toggleCollection()
            view!!.isSelected = appBean.isCollection
        }

        override fun onRequestFailed(result: DataObject<Any>) {
            // Status 60082 shows the permission dialog, whose action refetches favorites; other
            // failures show a toast with the server message.
            if (result.getStatus() == 60082) {
                AppDialogUtils.showAppPermissionDialog(
                    this@MainPageFragment.activity, appBean
                        .app_id, object : ContinuousClickListener() {
                    override fun onContinuousClick(v: View) {
                        this@MainPageFragment.refreshData(true)
                    }
                })
            } else {
                val errorMsg = app.resources.getString(R.string.operation_failed_with_reason, result.getMsg())
                MessageToast.createWithText(errorMsg, 0).show()
            }
        }
    }
    //</editor-fold>

    companion object {
        /**
         * Stored under this key in every row map; each type value is also the index into
         * ITEM_LAYOUTS.
         */
        const val ITEM_TYPE = "itemType"
        private const val ITEM_TYPE_ROW_DATA = 0
        private const val ITEM_TYPE_RECOMMEND = 1
        private const val ITEM_TYPE_CARD = 2
        private const val ITEM_TYPE_DIVIDER = 3
        private const val ITEM_TYPE_EMPTY_APP = 4
        private const val ITEM_TYPE_APP_STORE = 5
        private const val ITEM_TYPE_MAIN_MY_APP_TITLE = 6
        const val ITEM_TYPE_TIPS = 7
        private const val ITEM_TYPE_BUSINESS = 8
    }
}
