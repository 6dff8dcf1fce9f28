/*
 * Sends the uncollect card action to the server by POST with no parameters and emits the reply to
 * the subscriber, typed as a DataObject<CardListResultBean>. Each subscription sends one request.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.CardListResultBean;

import java.lang.reflect.Type;
import java.util.HashMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class UncollectCardRequest implements ObservableOnSubscribe<DataObject<CardListResultBean>> {

    public UncollectCardRequest() {
    }

    @Override
    public void subscribe(final ObservableEmitter<DataObject<CardListResultBean>> emitter) throws Exception {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(HttpResponse2 httpResponse) {
                final DataObject<CardListResultBean> result = (DataObject<CardListResultBean>) httpResponse.data;
                emitter.onNext(result);
            }
        };
        // No card or user field is added, so the request carries only the action string and an
        // empty map.
        HashMap<String, String> params = new HashMap<>();
        Type type = new TypeToken<DataObject<CardListResultBean>>() {
        }.getType();
        HttpExecutor.execute(new HttpResponse2(400043, "m=app&a=uncollectCard", params, callback, type, HttpRequest.HttpMethod.POST));
    }
}
