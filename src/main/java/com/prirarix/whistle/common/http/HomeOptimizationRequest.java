/*
 * Asks the optimization homePageOptimiz action for a CheckHomeNewResult, by GET and with no
 * parameters, and emits the reply to the subscriber. There is no skip flag, so every subscription
 * sends a request.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.CheckHomeNewResult;

import java.lang.reflect.Type;
import java.util.HashMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class HomeOptimizationRequest implements ObservableOnSubscribe<DataObject<CheckHomeNewResult>> {

    public HomeOptimizationRequest() {
    }

    @Override
    public void subscribe(final ObservableEmitter<DataObject<CheckHomeNewResult>> emitter) throws Exception {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(HttpResponse2 httpResponse) {
                final DataObject<CheckHomeNewResult> result = (DataObject<CheckHomeNewResult>) httpResponse.data;
                emitter.onNext(result);

            }
        };
        HashMap<String, String> params = new HashMap<>();
        // This TypeToken describes the same DataObject<CheckHomeNewResult> that the callback above
        // casts to, so the two must be changed together.
        Type type = new TypeToken<DataObject<CheckHomeNewResult>>() {
        }.getType();
        HttpExecutor.execute(new HttpResponse2(400018, "m=optimization&a=homePageOptimiz", params, callback, type, HttpRequest.HttpMethod.GET));
    }
}
