/*
 * Searches the app messages held by the application's NoticeManager for a keyword and emits the
 * matching SearchItem list. No HTTP request is built here; the lookup and the thread the listener
 * runs on belong to NoticeManager.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.manager.NoticeManager;
import com.prirarix.whistle.module.search.model.SearchItem;

import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class SearchRequest implements ObservableOnSubscribe<List<SearchItem>> {
    final String keyword;

    public SearchRequest(final String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void subscribe(final ObservableEmitter<List<SearchItem>> emitter) throws Exception {
        WhistleApplication.getInstance().noticeManager.loadAppMessages(keyword, new NoticeManager.AppMessageListListener() {
            @Override
            public void onAppMessagesLoaded(List<SearchItem> appMessages) {
                // The list is emitted exactly as the listener delivers it, empty or not.
                emitter.onNext(appMessages);
            }
        });
    }
}
