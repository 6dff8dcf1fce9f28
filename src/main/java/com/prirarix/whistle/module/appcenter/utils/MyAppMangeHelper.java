/*
 * Static, process-wide store that builds the flat AppBean lists shown by the app centre's manage
 * and service screens. initManageData and initServiceData copy a server result into separate sets
 * of static lists: main-page apps, collected apps, and apps grouped by category with the collected
 * ones taken out. The build methods turn these into rows, placing titles (type 1), dividers (type
 * 3), placeholders (type 5) and category titles (type 6) among the apps. The manage lists start
 * null, so initManageData must run before any manage build, add, remove or reset call; the same
 * holds for initServiceData and the service build. Recently used apps are kept apart, as JSON in
 * preferences.
 */
package com.prirarix.whistle.module.appcenter.utils;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.CategoryAppBean;
import com.prirarix.whistle.common.entity.CategoryBean;
import com.prirarix.whistle.common.entity.GetAllAppResultBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.history.PreferenceUtils;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MyAppMangeHelper {
    /**
     * Set once in the static initializer and used only to read string resources.
     */
    private static WhistleApplication application;
    /**
     * Maps category type to display name. groupByCategory fills it and buildMoreApps reads it for
     * the category titles. initServiceData replaces it, while initManageData only creates it when
     * it is missing.
     */
    private static Map<String, String> categoryNames;
    //服务分类APP
    private static Map<String, List<AppBean>> serviceCategoryApps;
    //服务-收藏APP
    private static List<AppBean> serviceCollectionApps;
    //服务-主界面APP
    private static List<AppBean> serviceMainApps;
    //管理分类APP
    private static Map<String, List<AppBean>> categoryApps;
    private static Map<String, List<AppBean>> categoryAppsBackup;
    //管理-收藏APP
    private static List<AppBean> collectionApps;
    //管理-主界面APP
    private static List<AppBean> mainPageApps;
    // 管理-不在主界面的收藏APP
    private static List<AppBean> moreApps;

    static {
        application = WhistleApplication.getInstance();
    }

    //*****************************Manage功能******************************\\

    private static List<AppBean> buildManageList() {
        // Builds the manage screen's top rows: a title, at most 11 main apps, the "first"
        // placeholder, a divider, the collected apps not among those main apps, and the "second"
        // placeholder.
        List<AppBean> copyMainPageApps = new ArrayList<>();
        final List<AppBean> list = new ArrayList<AppBean>();
        copyMainPageApps.addAll(mainPageApps);
        ArrayList<AppBean> copyCollectionApps = new ArrayList<>();
        copyCollectionApps.addAll(collectionApps);
        final AppBean appBean = createAppItem(1, application.getResources().getString(R.string.app_self), application.getResources().getString(R.string.app_manage_my_app_des));
        list.add(appBean);
        List<AppBean> mainPageApps = new ArrayList<>();
        if (!CollectionUtils.isEmpty(copyMainPageApps)) {
            // With 13 main apps only the first 11 are kept, and the static mainPageApps is reset
            // to these 11 below.
            if (copyMainPageApps.size() > 11) {
                mainPageApps = new ArrayList<>(copyMainPageApps.subList(0, 11));
            } else {
                mainPageApps = new ArrayList<>(copyMainPageApps);
            }
        }
        for (AppBean app : mainPageApps) {
            // The list copies hold the same beans, so these flags are set on the beans in the
            // static lists too.
            app.setIscollection(true);
            app.setIsMainPageApp(true);
        }
        list.addAll(mainPageApps);
        MyAppMangeHelper.mainPageApps.clear();
        MyAppMangeHelper.mainPageApps.addAll(mainPageApps);
        list.add(createPlaceholderItem("first"));
        list.add(createDividerItem(3, application.getResources().getString(R.string.app_manage_main_app_divider_des)));
        if (!CollectionUtils.isEmpty(copyCollectionApps)) {
            final List<AppBean> extraApps = removeDuplicateApps(copyMainPageApps, copyCollectionApps);
            if (!CollectionUtils.isEmpty(extraApps)) {
                for (AppBean extraApp : extraApps) {
                    extraApp.setIscollection(true);
                    extraApp.setIsMainPageApp(false);
                }
                list.addAll(extraApps);
                moreApps = new ArrayList<>();
                moreApps.addAll(extraApps);
            }
        }
        list.add(createPlaceholderItem("second"));
        return list;
    }

    /**
     * The describe text tells the two placeholders apart: "first" follows the main apps, "second"
     * follows the other collected apps.
     */
    private static AppBean createPlaceholderItem(String type) {
        AppBean app = new AppBean();
        app.setApp_name("");
        app.setItemType(5);
        app.setDescribe(type);
        return app;
    }

    /**
     * Each call rebuilds every row from the static lists: the manage part first, then the category
     * apps under the more-apps title.
     */
    public static List<AppBean> buildManageAppList() {
        final List<AppBean> list = new ArrayList<>();
        list.addAll(buildManageList());
        list.addAll(buildMoreApps(application.getResources().getString(R.string.app_manage_more_app_des)));
        return list;
    }

    public static void initManageData(final GetAllAppResultBean list) {
        if (categoryNames == null) {
            categoryNames = new LinkedHashMap<>();
        }
        // The three manage lists are replaced on each call; collected apps are then taken out of
        // their categories, so they are not listed twice.
        collectionApps = new ArrayList<>();
        mainPageApps = new ArrayList<>();
        categoryApps = new LinkedHashMap<>();
        final GetAllSchoolAppResultBean collection = list.getCollection_list().getCollection();
        MyAppMangeHelper.mainPageApps.addAll(collection.getMain_data());
        MyAppMangeHelper.collectionApps.addAll(collection.getList_data());
        final List<CategoryAppBean> category_list = list.getCategory_list();
        MyAppMangeHelper.categoryApps.putAll(groupByCategory(category_list));
        removeFromCategories(MyAppMangeHelper.categoryApps, MyAppMangeHelper.collectionApps);
    }

    /**
     * Moves an app from its category into the collection. It joins the main page only while fewer
     * than 11 apps are there: with 10 it becomes the 11th, with 11 it is only collected. Removal
     * from the category goes by AppBean's equals.
     */
    public static List<AppBean> addCollectedApp(final AppBean appBean) {
        final String category = appBean.getCategory();
        final List<AppBean> list = MyAppMangeHelper.categoryApps.get(category);
        if (list != null) {
            list.remove(appBean);
        }
        appBean.setIscollection(true);
        appBean.setIsMainPageApp(false);
        if (MyAppMangeHelper.mainPageApps.size() < 11) {
            MyAppMangeHelper.mainPageApps.add(appBean);
        }
        MyAppMangeHelper.collectionApps.add(appBean);
        return buildManageAppList();
    }

    /**
     * 将业务应用从收藏中移除
     *
     * @param appBean 要移除的应用
     */
    public static List<AppBean> removeCollectedApp(final AppBean appBean) {
        MyAppMangeHelper.mainPageApps.remove(appBean);
        MyAppMangeHelper.collectionApps.remove(appBean);
        // A test app is taken out of both lists but is not returned to any category.
        if (appBean.isTestApp()) {
            return buildManageAppList();
        }
        final String category = appBean.getCategory();
        final List<AppBean> list = MyAppMangeHelper.categoryApps.get(category);
        appBean.setIscollection(false);
        appBean.setIsMainPageApp(false);
        // When the app's category is not in categoryApps, the app ends up in no section.
        if (list != null) {
            list.add(appBean);
        }
        return buildManageAppList();
    }

    private static List<AppBean> buildMoreApps(String description) {
        final List<AppBean> items = new ArrayList<>();
        // An empty description selects the service lists and a non-empty one the manage lists,
        // which is why the service screen passes "". The entries are copied into a new
        // LinkedHashMap that keeps category order.
        Set<Map.Entry<String, List<AppBean>>> apps = new LinkedHashMap(TextUtils.isEmpty(description) ? MyAppMangeHelper.serviceCategoryApps : MyAppMangeHelper.categoryApps).entrySet();
        boolean hasData = false;
        for (Map.Entry<String, List<AppBean>> entry : apps) {
            List<AppBean> value = entry.getValue();
            if (!CollectionUtils.isEmpty(value)) {
                hasData = true;
                break;
            }
        }
        // When every category is empty, no rows are added at all.
        if (hasData) {
            items.add(createDividerItem(2, ""));
            items.add(createAppItem(1, application.getResources().getString(R.string.more_app), description));
            for (final Map.Entry<String, List<AppBean>> entry2 : apps) {
                final List<AppBean> appsInCategory = entry2.getValue();
                if (!CollectionUtils.isEmpty(appsInCategory)) {
                    items.add(createAppItem(6, categoryNames.get(entry2.getKey()), ""));
                    items.addAll(appsInCategory);
                    items.add(createDividerItem(1, ""));
                }
            }
            // Once there is data, the last row is always the divider with code 1 that closes the
            // last non-empty category, so it is read back from app_name and dropped, leaving no
            // trailing divider.
            final int n = items.size() - 1;
            AppBean lastItem = items.get(n);
            if (lastItem.getItemType() == 3) {
                int itemType = Integer.valueOf(lastItem.getApp_name()).intValue();
                if (1 == itemType) {
                    items.remove(n);
                }
            }
        }
        return items;
    }

    public static void resetManageApps(final List<AppBean> mainAppList, final List<AppBean> collectionAppList) {
        // collectionApps ends up as the main apps followed by the other collected apps, so the
        // saved sort order puts main apps first.
        mainPageApps.clear();
        mainPageApps.addAll(mainAppList);
        collectionApps.clear();
        collectionApps.addAll(mainAppList);
        collectionApps.addAll(collectionAppList);
    }

    // 移除重复数据
    private static List<AppBean> removeDuplicateApps(final List<AppBean> mainApps, List<AppBean> collectionApps) {
        // Appends at most the first 11 main apps to the caller's collection list, which changes
        // that list, then keeps each app that occurs exactly once. With collection [A,B,C] and
        // main [B,D] the result is [A,C,D]. Sameness follows AppBean's equals and hashCode.
        collectionApps.addAll(!CollectionUtils.isEmpty(mainApps) && mainApps.size() > 11 ? mainApps.subList(0, 11) : mainApps);
        final List<AppBean> newList = new ArrayList<>();
        final LinkedHashSet<AppBean> appBeans = new LinkedHashSet<>();
        for (AppBean app : collectionApps) {
            boolean f = appBeans.add(app);
            if (!f) {
                newList.add(app);
            }
        }
        final List<AppBean> newList2 = new ArrayList<>(appBeans);
        newList2.removeAll(newList);
        System.out.println("removalDuplicateApp removalList size: " + newList.size());
        System.out.println("removalDuplicateApp newList size: " + newList2.size());
        return newList2;
    }

    //*****************************Service功能******************************\\

    public static List<AppBean> buildServiceList() {
        // Service screen rows: the main part, then recently used apps, then every non-empty
        // category.
        final List<AppBean> list = new ArrayList<>();
        list.addAll(buildServiceMainList());
        list.addAll(buildRecentUsedList());
        list.addAll(buildMoreApps(""));
        return list;
    }

    private static List<AppBean> buildServiceMainList() {
        List<AppBean> mainList = new ArrayList<>();
        List<AppBean> copyMainApps = new ArrayList<>();
        final List<AppBean> copyCollectionApps = new ArrayList<>();
        copyMainApps.addAll(serviceMainApps);
        copyCollectionApps.addAll(serviceCollectionApps);
        final AppBean appBean = createAppItem(1, application.getResources().getString(R.string.app_self), "");
        mainList.add(appBean);
        List<AppBean> shownMainApps = new ArrayList<>();
        if (!CollectionUtils.isEmpty(copyMainApps)) {
            // The service main panel shows at most 7 apps, against 11 on the manage screen.
            if (copyMainApps.size() > 7) {
                shownMainApps = new ArrayList<>(copyMainApps.subList(0, 7));
            } else {
                shownMainApps = new ArrayList<>(copyMainApps);
            }
        }
        // 首页最多7个应用，序列化后放入同一个条目
        final AppBean indexApp = new AppBean();
        indexApp.setItemType(2);
        indexApp.setApp_name(WhistleUtils.gson.toJson(shownMainApps));
        mainList.add(indexApp);
        if (!CollectionUtils.isEmpty(copyCollectionApps)) {
            // Collected apps other than those on the panel follow after a divider, whose text is
            // empty when there are no main apps.
            final List<AppBean> extraApps = removeDuplicateApps(shownMainApps, copyCollectionApps);
            for (AppBean extraApp : extraApps) {
                extraApp.setIscollection(true);
            }
            if (!CollectionUtils.isEmpty(extraApps)) {
                extraApps.add(0, createDividerItem(3, CollectionUtils.isEmpty(shownMainApps) ? "" : application.getResources().getString(R.string.app_more_main_app_divider_des)));
                mainList.addAll(extraApps);
            }
        }
        return mainList;
    }

    private static List<AppBean> buildRecentUsedList() {
        // Rows come from preferences. The loop covers the divider and title rows as well as the
        // apps, so all of them get the recent-used flag; with nothing stored the list stays empty.
        final List<AppBean> list = new ArrayList<>();
        final List<AppBean> recentUsed = getRecentUsedApps();
        if (!CollectionUtils.isEmpty(recentUsed)) {
            list.add(createDividerItem(2, ""));
            list.add(createAppItem(1, application.getResources().getString(R.string.recently_used), ""));
            list.addAll(recentUsed);
        }
        for (final AppBean app : list) {
            app.setRecentUsed(true);
        }
        return list;
    }

    public static List<AppBean> getRecentUsedApps() {
        // A missing key yields an empty string, for which Gson returns null, so a new empty list
        // is returned then.
        final String string = PreferenceUtils.getString("key_recent_use_service_list", "");
        final Type type = new TypeToken<List<AppBean>>() {
        }.getType();
        final List<AppBean> list = (List<AppBean>) WhistleUtils.gson.fromJson(string, type);
        if (list == null) {
            return new ArrayList<AppBean>();
        }
        return list;
    }

    public static void removeRecentUsedApp(final String appId) {
        // Matches by app_id, keeping the last match if ids repeat, and removes that one entry; the
        // list is then saved back cut to its first 8 entries.
        final String string = PreferenceUtils.getString("key_recent_use_service_list", "");
        final Type type = new TypeToken<List<AppBean>>() {
        }.getType();
        List<AppBean> recentApps = (List<AppBean>) WhistleUtils.gson.fromJson(string, type);
        if (recentApps == null) {
            recentApps = new ArrayList<AppBean>();
        }
        AppBean match = null;
        for (AppBean recentApp : recentApps) {
            if (recentApp.getApp_id().equals(appId)) {
                match = recentApp;
            }
        }
        if (match != null) {
            recentApps.remove(match);
        }
        PreferenceUtils.putObject("key_recent_use_service_list", recentApps.size() > 8 ? recentApps.subList(0, 8) : recentApps);
    }

    public static void saveRecentUsedApps(List<String> list) {
        // Reorders the stored recent apps to follow the given ids. Ids without a stored app are
        // dropped, and when none match, the stored list stays as it was. An empty id list removes
        // the key. Preferences are read again for each id.
        if (CollectionUtils.isEmpty(list)) {
            PreferenceUtils.remove("key_recent_use_service_list");
        } else {
            final List<AppBean> usedApps = new ArrayList<>();
            for (String appId : list) {
                AppBean app = findAppById(appId, getRecentUsedApps());
                if (app != null) {
                    usedApps.add(app);
                }
            }
            if (!CollectionUtils.isEmpty(usedApps)) {
                PreferenceUtils.putObject("key_recent_use_service_list", usedApps);
            }
        }
    }

    private static AppBean findAppById(String appId, List<AppBean> appList) {
        // Returns the first app with that id, or null.
        for (AppBean item : appList) {
            if (item.getApp_id().equals(appId)) {
                return item;
            }
        }
        return null;
    }

    public static void initServiceData(GetAllAppResultBean data) {
        // Unlike initManageData, this always replaces categoryNames before regrouping.
        categoryNames = new LinkedHashMap();
        categoryAppsBackup = new LinkedHashMap();
        serviceCategoryApps = new LinkedHashMap();
        serviceCollectionApps = new ArrayList();
        serviceMainApps = new ArrayList();

        GetAllSchoolAppResultBean collection = data.getCollection_list().getCollection();
        serviceMainApps.addAll(collection.getMain_data());
        serviceCollectionApps.addAll(collection.getList_data());

        List<CategoryAppBean> list = data.getCategory_list();
        serviceCategoryApps.putAll(groupByCategory(list));
        removeFromCategories(serviceCategoryApps, serviceCollectionApps);
    }

    private static AppBean createDividerItem(int code, String description) {
        // The code is stored as text in app_name: 1 closes a category, 2 comes before a section
        // title and 3 follows the main apps. buildMoreApps parses it back.
        final AppBean appBean = new AppBean();
        appBean.setItemType(3);
        appBean.setApp_name(String.valueOf(code));
        appBean.setDescribe(description);
        return appBean;
    }

    private static AppBean createAppItem(int itemType, final String title, final String describe) {
        // Used for rows that are not real apps, such as titles (type 1) and category headers (type
        // 6).
        final AppBean appBean = new AppBean();
        appBean.setItemType(itemType);
        appBean.setApp_name(title);
        appBean.setDescribe(describe);
        return appBean;
    }

    public static String getMainPageAppsJson() {
        return buildSortJson(mainPageApps);
    }

    public static String getCollectionAppsJson() {
        return buildSortJson(collectionApps);
    }

    private static String buildSortJson(List<AppBean> apps) {
        // Sort values count down, so the first app gets the highest: for 3 apps the sorts are "3",
        // "2" and "1", each sent as a string.
        List<SortBean> sortBeans = new ArrayList();
        int i = 0;
        while (i < apps.size()) {
            SortBean sortBean = new SortBean();
            AppBean app = apps.get(i);
            sortBean.setSort(apps.size() - i + "");
            sortBean.setApp_id(app.getApp_id());
            sortBeans.add(sortBean);
            i++;
        }
        return WhistleUtils.gson.toJson(sortBeans);
    }

    private static Map<String, List<AppBean>> groupByCategory(List<CategoryAppBean> categoryApps) {
        // Keys by category_type and records each name in categoryNames as a side effect. Entries
        // without a category are skipped, and a repeated type keeps the later list. The category's
        // own list is stored, not copied, so later removals change it.
        final Map<String, List<AppBean>> map = new LinkedHashMap<String, List<AppBean>>();
        for (final CategoryAppBean categoryApp : categoryApps) {
            final CategoryBean category = categoryApp.getApp_category();
            if (category != null) {
                final String categoryName = category.getCategory_name();
                final String categoryType = category.getCategory_type();
                MyAppMangeHelper.categoryNames.put(categoryType, categoryName);
                final List<AppBean> appList = categoryApp.getApp_list();
                map.put(categoryType, appList);
            }
        }
        return map;
    }

    private static void removeFromCategories(Map<String, List<AppBean>> categoryList, List<AppBean> apps) {
        // For each app, finds the first entry with the same app_id under the app's category and
        // removes it. When no id matches, bean stays null and no entry with that id is removed.
        for (final AppBean appBean : apps) {
            final String category = appBean.getCategory();
            final List<AppBean> list = categoryList.get(category);
            if (list != null) {
                AppBean bean = null;
                for (final AppBean candidate : list) {
                    if (candidate.getApp_id().equals(appBean.getApp_id())) {
                        bean = candidate;
                        break;
                    }
                }
                list.remove(bean);
                categoryList.put(category, list);
            }
        }
    }

    /**
     * Gson writes these two fields as app_id and sort for each entry of the save payload.
     */
    static class SortBean implements Serializable {
        private String app_id;
        private String sort;

        public void setApp_id(final String app_id) {
            this.app_id = app_id;
        }

        public void setSort(final String sort) {
            this.sort = sort;
        }
    }
}
