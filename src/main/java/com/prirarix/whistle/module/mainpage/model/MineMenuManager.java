/*
 * Builds the entries of the "mine" page menu and keeps them in static state. create(Activity)
 * stores the activity and fills a static map from module key to MenuItem, each with a click
 * listener that opens a screen or link and sends a statistics event. getMenuItems then reads the
 * app config from the application's cloud config and picks the module keys and optional localized
 * titles. It rebuilds one shared list in that order. create must run before getMenuItems, which
 * reads both the stored activity and the map.
 */
package com.prirarix.whistle.module.mainpage.model;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.LocaleUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppConfigBean;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.info.AppInfoHelper;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.StatisticsUtils;
import com.prirarix.whistle.module.contact.view.ContactsActivity;
import com.prirarix.whistle.module.gift.GiftHomeActivity;
import com.prirarix.whistle.module.my_card.MyCardActivity;
import com.prirarix.whistle.module.myinfo.view.UserInfoEditActivity;
import com.prirarix.whistle.module.setting.view.AboutActivity;
import com.prirarix.whistle.module.setting.view.AccountSafeActivity;
import com.prirarix.whistle.module.setting.view.SettingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * "我的"界面菜单统一管理者, 负责菜单内容加载, 整理, 监听事件的处理.
 * </p><p>
 * 数据流程: 界面调用 MineMenuManager.create(Activity a) 创建实例, 之后可以调用 getMenuItems() 获取菜单项并生成
 * 动态界面.
 * </p>
 */
public final class MineMenuManager {
    /**
     * Last activity passed to create; read by getMenuItems for the locale check and by the
     * feedback listener at click time.
     */
    static Activity activity;

    /**
     * Order used when the config gives no module list; each key must match a key put into itemMap
     * to show up.
     */
    public static String[] defaultModules = {"userInfo", "contacts", "about", "feedback", "setting"};

    /**
     * A later create replaces every entry with a new item bound to the new activity.
     */
    private static Map<String, MenuItem> itemMap = new HashMap<>(); // 模块名 -> 菜单项
    /**
     * getMenuItems returns this same list after clearing it, so a list the caller kept is
     * rewritten by the next call.
     */
    private static List<MenuItem> visibleItems = new ArrayList<>();

    private MineMenuManager() {}

    /**
     * Only keys put here can appear in the menu. The returned instance holds no state; everything
     * lives in the static fields.
     */
    public static MineMenuManager create(Activity a) {
        activity = a;

        itemMap.put("userInfo", createItem(R.drawable.icon_mine_user_info,
                a.getResources().getString(R.string.user_personal_info), "", new ActivityClickListener(a, UserInfoEditActivity.class, "050")));
        itemMap.put("contacts", createItem(R.drawable.icon_mine_contacts,
                a.getResources().getString(R.string.contacts), "", new ActivityClickListener(a, ContactsActivity.class, "113")));
        itemMap.put("about", createItem(R.drawable.icon_mine_about,
                a.getResources().getString(R.string.about_whistle), "", new ActivityClickListener(a, AboutActivity.class, "052")));
        itemMap.put("setting", createItem(R.drawable.icon_mine_setting,
                a.getResources().getString(R.string.setting), "", new ActivityClickListener(a, SettingActivity.class, "053")));
        itemMap.put("schoolCard", createItem(R.drawable.icon_mine_card,
                a.getResources().getString(R.string.my_school_card), "", new ActivityClickListener(a, MyCardActivity.class, "054")));
        itemMap.put("accountSafe", createItem(R.drawable.icon_mine_account_safe,
                a.getString(R.string.mine_account_safe), "", new ActivityClickListener(a, AccountSafeActivity.class, "051")));
        // Empty statId, so clicking this item sends no statistics event (see the check in
        // onContinuousClick).
        itemMap.put("score", createItem(R.drawable.icon_mine_gift,
                a.getResources().getString(R.string.mine_score_gift), "gift",
                new ActivityClickListener(a, GiftHomeActivity.class, "")));

        itemMap.put("feedback", createItem(R.drawable.icon_mine_feedback,
                a.getResources().getString(R.string.question_feedback), "feedback",
                new ContinuousClickListener(500) {
            // Reads MineMenuManager.activity when clicked, not when built, so after another create
            // it acts on the newer activity.
            @Override
            public void onContinuousClick(View v) {
                AppInfoHelper.openFeedback(MineMenuManager.activity);
                StatisticsUtils.onEvent(MineMenuManager.activity, "055", StatisticsUtils.getEventExtra());
            }
        }));

        return new MineMenuManager();
    }

    public static List<MenuItem> getMenuItems() {
        CloudConfig cloud = WhistleApplication.getInstance().cloudConfig;
        // local may be null; each use below checks for it, and both branches then fall back to
        // defaults.
        AppConfigBean local = cloud.getApp_cfg();

        List<String> modules = null;
        // Example: an empty module_array counts as missing, so the five default keys are used.
        if (local != null && local.getModule_array() != null && !local.getModule_array().isEmpty()) {
            modules = local.getModule_array();
        } else {
            modules = Arrays.asList(defaultModules);
        }

        // Config titles are used only when their count equals the module count, so title index idx
        // lines up with module index idx. Example: 5 modules and 4 names means the names are
        // ignored and resource titles stay.
        List<String> title = null;
        if (local != null) {
            if (LocaleUtils.isEnglish(activity)) {
                if (local.getModuleNameEn() != null && !local.getModuleNameEn().isEmpty()
                        && local.getModuleNameEn().size() == modules.size()) {
                    title = local.getModuleNameEn();
                }
            } else {
                if (local.getModuleName() != null && !local.getModuleName().isEmpty()
                        && local.getModuleName().size() == modules.size()) {
                    title = local.getModuleName();
                }
            }
        }

        visibleItems.clear();
        // idx advances even for skipped modules, keeping it aligned with the title list.
        for (int idx = 0; idx < modules.size(); idx++) {
            String k = modules.get(idx);
            // The score item is hidden unless the cloud config has scores open, even when listed.
            if ("score".equals(k) && !cloud.isScoresOpen()) {
                continue;
            }

            // A module name that was not put in create has no item and is skipped.
            MenuItem item = itemMap.get(k);
            if (item == null) {
                continue;
            }
            // Overwrites the shared item's title, so a config title persists across calls until
            // create rebuilds the map; an empty config title keeps the current one.
            if (title != null && !TextUtils.isEmpty(title.get(idx))) {
                item.title = title.get(idx);
            }
            // The listener sends this title as the "title" extra of the activity it starts.
            if (item.listener instanceof ActivityClickListener) {
                ((ActivityClickListener) item.listener).title = item.title;
            }
            visibleItems.add(item);
        }

        return visibleItems;
    }

    /**
     * sortOrder is left at 0; model is stored as the item's extra tag.
     */
    private static MenuItem createItem(int iconRes, String title, String model, ContinuousClickListener listener) {
        MenuItem item = new MenuItem();
        item.iconRes = iconRes;
        item.title = title;
        item.listener = listener;
        item.extra = model;
        return item;
    }

    /**
     * Click listener that starts targetClass with the menu title and then records statId.
     */
    private static final class ActivityClickListener<T extends Activity>
            extends ContinuousClickListener {

        private Class<T> targetClass;
        private Activity activity;
        private String statId;
        String title;
        
        ActivityClickListener(Activity a, Class<T> c, String statId) {
            activity = a;
            targetClass = c;
            this.statId = statId;
            // Sets the base class's maxTime, where the feedback item passes 500 through the
            // constructor instead.
            maxTime = 300;
        }

        @Override
        public void onContinuousClick(View v) {
            // The account-safety entry opens a web URL from the app config instead of starting its
            // activity: the local-ground URL or the cloud one. An empty URL opens nothing, but the
            // statistics event below is still sent.
            if(targetClass == AccountSafeActivity.class) {
                if(WhistleApplication.getInstance().cloudConfig.getApp_cfg().isLocalGround()) {
                    String url = WhistleApplication.getInstance().cloudConfig.getApp_cfg().getAccount_security_url();
                    if(!TextUtils.isEmpty(url)) {
                        WhistleUtils.openUrl(activity, url);
                    }
                }else {
                    String url = WhistleApplication.getInstance().cloudConfig.getApp_cfg().getCloudAccountSecurityUrl();
                    if(!TextUtils.isEmpty(url)) {
                        WhistleUtils.openUrl(activity, url);
                    }
                }
            }else {
            	Intent i = new Intent(activity, targetClass);
            	i.putExtra("title", title);
            	activity.startActivity(i);
            }
            
            // Sent after navigation; skipped for an empty statId.
            if (!TextUtils.isEmpty(statId)) {
                StatisticsUtils.onEvent(activity, statId, StatisticsUtils.getEventExtra());
            }
        }
    }
}
