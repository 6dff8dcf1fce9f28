/*
 * Feeds the search screen's SearchView. loadApps asks the server for matching apps;
 * SearchAppsMapper then fills items and yields the local notice results, and both lists reach the
 * view together. loadNotice reruns only the local notice search. Past keywords live in preferences
 * as one JSON array, which readHistory parses and saveInHistory rewrites whole. Each callback
 * checks view first, because the screen may have detached before the answer arrives.
 */
package com.prirarix.whistle.module.search.apps;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.view.BasePresenter;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.history.PreferenceUtils;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.SearchRequest;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.search.model.SearchItem;
import com.prirarix.whistle.module.search.view.SearchView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

/**
 * Searches the school's apps (m=app&a=search) and then the local notices and app messages, and
 * keeps the recent keywords (newest first, at most 10) in the preference
 * key_recent_search_history_list as a JSON list.
 */
public final class SearchAppsPresenter<T extends SearchView> extends BasePresenter<T> {
    private static final String KEY_HISTORY = "key_recent_search_history_list";
    private static final int MAX_HISTORY = 10;

    /** The app results of the last search, filled by SearchAppsMapper. */
    final List<SearchItem> items = new ArrayList<>();

    public final void loadApps(final String keyword) {
        Observable.create(new ObservableOnSubscribe<DataObject<GetAllSchoolAppResultBean>>() {
            @Override
            public void subscribe(final ObservableEmitter<DataObject<GetAllSchoolAppResultBean>> emitter) {
                ApiClient.getInstance().searchSchoolApp(keyword, "opening", new ResponseCallback() {
                    @Override
                    public void onResponse(HttpResponse2 response) {
                        // The response's data is cast without a check to the app-result type that
                        // the flatMap step expects.
                        emitter.onNext((DataObject<GetAllSchoolAppResultBean>) response.data);
                    }
                });
            }
        }).flatMap(new SearchAppsMapper(this, keyword)).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object notices) {
                if (view != null) {
                    // items is copied before it is handed over, so the list the view keeps does
                    // not change when the mapper refills items for a later search.
                    view.showResults(new ArrayList<>(items), (List<SearchItem>) notices);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                if (view != null) {
                    // On any error in the chain, both lists reach the view as null.
                    view.showResults(null, null);
                }
            }
        });
    }

    /** Searches the local notices again, keeping the app results. */
    public final void loadNotice(String keyword) {
        Observable.create(new SearchRequest(keyword)).subscribe(new Consumer<List<SearchItem>>() {
            @Override
            public void accept(List<SearchItem> notices) {
                if (view != null) {
                    view.showNoticeResults(notices);
                }
            }
        });
    }

    public final void loadHistory() {
        List<String> history = readHistory();
        // Nothing is shown when the stored list is empty, so the history row appears only after a
        // search has been saved.
        if (!history.isEmpty() && view != null) {
            view.showSuggestions(WhistleUtils.gson.toJson(history));
        }
    }

    public final void saveInHistory(String keyword) {
        List<String> history = readHistory();
        // Removing before inserting keeps each keyword once and moves a repeat to the front; for
        // example, [b, a, c] plus a gives [a, b, c].
        history.remove(keyword);
        history.add(0, keyword);
        // Trims from the end, where the oldest keywords sit; with 10 stored, saving a new keyword
        // drops the last one.
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        PreferenceUtils.putString(KEY_HISTORY, WhistleUtils.gson.toJson(history));
    }

    private static List<String> readHistory() {
        // When parsing yields null, a new mutable list is returned instead, so callers can always
        // remove from and insert into the result.
        List<String> history = WhistleUtils.gson.fromJson(PreferenceUtils.getString(KEY_HISTORY, ""),
                new TypeToken<List<String>>() {}.getType());
        return history == null ? new ArrayList<String>() : history;
    }
}
