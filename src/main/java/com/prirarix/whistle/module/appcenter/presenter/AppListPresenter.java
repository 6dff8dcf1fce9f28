package com.prirarix.whistle.module.appcenter.presenter;

import android.content.Context;

import com.prirarix.baselib.swipeback.SwipeBackPresenter;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.GetAllAppResultBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.ApiWrapper;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ObjectTypeToken;
import com.prirarix.whistle.module.appcenter.utils.MyAppMangeHelper;
import com.prirarix.whistle.module.appcenter.view.AppListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the app-center list state; apps is filled by the load callback and is the baseline that
 * isAppListChanged compares against.
 */
public final class AppListPresenter<T extends AppListView> extends SwipeBackPresenter<T> {
    public List<String> appIds = new ArrayList<>();
    public List<String> categoryIds = new ArrayList<>();
    List<AppBean> apps = new ArrayList<>();
    private List<AppBean> filteredApps = new ArrayList<>();
    private List<AppBean> cachedApps = new ArrayList<>();
    GetAllAppResultBean allAppResult = new GetAllAppResultBean();

    /**
     * Loads the favourites, then the school's apps by category (AppListPresenter$2 and $1), and
     * shows the manage list built from both.
     */
    public void loadDataFromServer(WhistleLoadingView loadingView) {
        ApiWrapper.getFavoriteList(false).flatMap(new AppListPresenter$2(this, loadingView))
                .subscribe(new AppListPresenter$1(this, loadingView));
    }

    /**
     * Saves the collected apps in their order (m=app&a=sortApp: data is the collection with its
     * sort values, del the ids of the apps taken out); AppListPresenter$3 closes the screen then.
     */
    public void saveApps(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("data", MyAppMangeHelper.getCollectionAppsJson());
        params.put("del", buildAppIdJson(appIds));
        HttpExecutor.execute(new HttpResponse2(400041, "m=app&a=sortApp", params, new AppListPresenter$3(this, context),
                new ObjectTypeToken(ApiClient.getInstance()).getType(), HttpRequest.HttpMethod.POST));
    }

    /** Collects an app from a category; appIds and categoryIds keep the ids taken out and added. */
    public void addCollectedApp(AppBean app) {
        if (!appIds.remove(app.getApp_id())) {
            categoryIds.add(app.getApp_id());
        }
        view.showApps(MyAppMangeHelper.addCollectedApp(app));
    }

    public void removeCollectedApp(AppBean app) {
        if (!categoryIds.remove(app.getApp_id())) {
            appIds.add(app.getApp_id());
        }
        view.showApps(MyAppMangeHelper.removeCollectedApp(app));
    }

    /**
     * Checks whether the new list differs from the current one.
     * Returns true if the sizes differ, {@link #appIds} or {@link #categoryIds} is not empty,
     * or an item differs in type or name.
     *
     * @param newList The new list to compare
     * @return true if new list contains different content, false otherwise
     */
    public boolean isAppListChanged(List<AppBean> newList) {
        // The size check must come first, since it keeps apps.get(i) below in range.
        if (apps.size() != newList.size()) return true;
        // Any pending id in either list counts as a change, whatever the two lists contain.
        if (appIds.size() > 0 || categoryIds.size() > 0) return true;

        for (int i = 0; i < newList.size(); i++) {
            AppBean newBean = newList.get(i);
            AppBean oldBean = apps.get(i);
            // Placeholder and divider rows are compared by name too; a divider's name is its code,
            // e.g. "3".
            if (newBean.getItemType() != oldBean.getItemType() || !newBean.getApp_name().equals(oldBean.getApp_name())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将app_id列表封装成 [{"app_id": [id1, id2, ...]}] 格式的JSON字符串
     *
     * @param appIds app_id列表
     * @return [{"app_id": [1, 2, 3, ...]}] 格式的 JSON字符串，出错时返回 {}
     */
    public static String buildAppIdJson(List<String> appIds) {
        // This is returned only when building throws JSONException; an empty list still yields
        // [{"app_id":[]}].
        String result = "{}";
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            JSONArray appIdJsonArray = new JSONArray();
            for (String str : appIds) {
                appIdJsonArray.put(str);
            }
            // Ids are put as strings, so ["3","7"] becomes [{"app_id":["3","7"]}].
            jsonObject.put("app_id", appIdJsonArray);
            jsonArray.put(0, jsonObject);
            result = jsonArray.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
