/*
 * Drives the home page's loading for a SwipeRefreshLayout. setRefreshing, called by the page,
 * shows or hides the spinner and runs a whole load. A pull instead runs onRefresh, which first
 * asks HomeOptimizationRequest for the list of changed parts and passes it on. load then starts
 * every request, tells each through a skip flag whether its part is wanted, and pushes the answers
 * into the fragment, the application and the preferences.
 */
package com.prirarix.whistle.module.mainpage;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AuthorityListBean;
import com.prirarix.whistle.common.entity.CheckHomeNewResult;
import com.prirarix.whistle.common.entity.GetCarouselGalleryResultBean;
import com.prirarix.whistle.common.entity.UserLoginResult;
import com.prirarix.whistle.common.history.PreferenceUtils;
import com.prirarix.whistle.common.http.AuthorityListRequest;
import com.prirarix.whistle.common.http.CarouselGalleryRequest;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HomeOptimizationRequest;
import com.prirarix.whistle.common.http.SetLanguageRequest;
import com.prirarix.whistle.common.http.TipsListRequest;
import com.prirarix.whistle.common.http.UserInfoByIdRequest;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.manager.ActionManager;
import com.prirarix.whistle.module.mainpage.model.TipsResult;
import com.prirarix.whistle.module.mainpage.view.AppMenuClickListener;
import com.prirarix.whistle.module.mainpage.view.MainPageFragment;

import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * Loads the home page: banner (getGallery), tips (tipsList), favourites and cards, and the
 * signed-in user's info (getUserInfo) and notice rights (getUserAuthority). The page's first load
 * takes all of them; a pull to refresh asks homePageOptimiz what changed and reloads
 * only that.
 */
public class MainPageRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final MainPageFragment fragment;
    private final SwipeRefreshLayout refreshLayout;

    public MainPageRefreshListener(Activity activity, MainPageFragment fragment, SwipeRefreshLayout refreshLayout) {
        this.fragment = fragment;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onRefresh() {
        Observable.create(new HomeOptimizationRequest()).subscribe(new Consumer<DataObject<CheckHomeNewResult>>() {
            @Override
            public void accept(DataObject<CheckHomeNewResult> result) {
                // A failed answer, or one without data, gives a null list, which load treats as a
                // whole reload.
                List<String> changed = result.isOk() && result.getData() != null ? result.getData().getChangeArr() : null;
                load(changed, true);
            }
        });
    }

    /** Shows or hides the spinner, and loads the whole page. */
    public void setRefreshing(boolean refreshing) {
        // True and false both run a whole load; the flag also decides whether the fragment's app
        // list load shows its progress.
        refreshLayout.setRefreshing(refreshing);
        load(null, refreshing);
    }

    /** Loads the parts named in changed (all of them when it is null). */
    private void load(List<String> changed, boolean showProgress) {
        // A whole load (after sign-in, or the restart after a language switch) tells the server
        // the app's language first.
        Observable.create(new SetLanguageRequest(changed != null)).subscribe();
        // Worked case: changed = [KEY_TIP_LIST] skips the apps and the cards, so the spinner is
        // stopped here. It also skips the notice fetch, sets the skip flags of gallery, user info
        // and authority to true, and sets the tips flag to false.
        boolean loadApps = changed == null || changed.contains(CheckHomeNewResult.KEY_APP_LIST);
        boolean loadCards = changed == null || changed.contains(CheckHomeNewResult.KEY_CARD_LIST);
        if (loadApps) {
            fragment.refreshData(showProgress);
        }
        if (loadCards) {
            fragment.refreshCards();
        }
        if (!loadApps && !loadCards) {
            // Nothing that stops the spinner was asked for.
            refreshLayout.setRefreshing(false);
        }
        // Notices are fetched on a whole load or when the server lists resent messages; the
        // callback does nothing.
        if (changed == null || changed.contains(CheckHomeNewResult.KEY_RESEND_MSG)) {
            WhistleApplication.getInstance().noticeManager.fetchNotices(new ActionManager.ActionCallback() {
                @Override
                public void onAction() {
                }
            });
        }
        // Each request gets a skip flag that is true only on a partial load whose list lacks that
        // part's key; a whole load never skips.
        boolean skipGallery = changed != null && !changed.contains(CheckHomeNewResult.KEY_GALLERY_LIST);
        Observable.create(new CarouselGalleryRequest(skipGallery)).subscribe(new Consumer<DataObject<GetCarouselGalleryResultBean>>() {
            @Override
            public void accept(DataObject<GetCarouselGalleryResultBean> result) {
                // A good answer is saved as JSON under key_main_gallery_list before the banner is
                // refilled and its auto-scroll restarted. A failed status goes to the fragment,
                // and an OK status without data changes nothing.
                if (result.isOk() && result.getData() != null) {
                    PreferenceUtils.putString("key_main_gallery_list", WhistleUtils.gson.toJson(result.getData()));
                    fragment.getAdBanner().setBanners(result.getData().getCarousel_gallery());
                    fragment.getAdBanner().startAutoScroll();
                } else if (result.getStatus() != DataObject.STATUS_OK) {
                    fragment.onCarouselGalleryFailed(result);
                }
            }
        });
        boolean skipTips = changed != null && !changed.contains(CheckHomeNewResult.KEY_TIP_LIST);
        Observable.create(new TipsListRequest(skipTips)).subscribe(new Consumer<DataObject<TipsResult>>() {
            @Override
            public void accept(DataObject<TipsResult> result) {
                if (result.isOk() && result.getData() != null) {
                    showTips(result.getData());
                }
            }
        });
        // User info is requested for the signed-in id, and its my_info is passed to the
        // application's mergeIntoUser.
        final WhistleApplication app = WhistleApplication.getInstance();
        boolean skipUserInfo = changed != null && !changed.contains(CheckHomeNewResult.KEY_USER_INFO);
        Observable.create(new UserInfoByIdRequest(skipUserInfo, app.getMyUid())).subscribe(new Consumer<DataObject<UserLoginResult>>() {
            @Override
            public void accept(DataObject<UserLoginResult> result) {
                if (result.isOk() && result.getData() != null) {
                    app.mergeIntoUser(result.getData().getMy_info());
                }
            }
        });
        boolean skipAuthority = changed != null && !changed.contains(CheckHomeNewResult.KEY_USER_AUTH);
        Observable.create(new AuthorityListRequest(skipAuthority)).subscribe(new Consumer<DataObject<AuthorityListBean>>() {
            @Override
            public void accept(DataObject<AuthorityListBean> result) {
                if (result.isOk() && result.getData() != null) {
                    // Both rights are stored on the application before the broadcast, so receivers
                    // of action_notice_authority_changed read the new values.
                    app.noticePublishEnabled = result.getData().canPublish();
                    app.relayEnabled = result.getData().canRelay();
                    BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_notice_authority_changed");
                }
            }
        });
    }

    /** Fills the page's tips row; with no tips there is none. */
    private void showTips(TipsResult result) {
        // The tips list is replaced rather than appended to, and a null list counts as empty.
        fragment.setTipsResult(result);
        fragment.getTipsList().clear();
        if (result.getTips_list() != null) {
            fragment.getTipsList().addAll(result.getTips_list());
        }
        // With no tips the tips item is set to null. Otherwise a fresh item of type ITEM_TYPE_TIPS
        // carries an AppMenuClickListener under the third of the fragment's TIPS_KEYS, and
        // rebuildItems then redraws the page from these items.
        if (fragment.getTipsList().isEmpty()) {
            fragment.setTipsItem(null);
        } else {
            HashMap<String, Object> item = new HashMap<>();
            item.put(MainPageFragment.ITEM_TYPE, MainPageFragment.ITEM_TYPE_TIPS);
            item.put(fragment.getTIPS_KEYS()[2], new AppMenuClickListener(fragment));
            fragment.setTipsItem(item);
        }
        fragment.rebuildItems();
    }
}
