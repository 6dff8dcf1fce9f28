/*
 * Requests the tips list from the confInfo tipsList action by GET, starting at a stored close
 * time, and emits the reply as a DataObject<TipsResult>. With skipRequest set, no request is made
 * and an empty DataObject is emitted. The close time is read from preferences on each
 * subscription, so a newer stored value takes effect on the next request.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.history.PreferenceUtils;
import com.prirarix.whistle.module.mainpage.model.TipsResult;

import java.lang.reflect.Type;
import java.util.HashMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class TipsListRequest implements ObservableOnSubscribe<DataObject<TipsResult>> {

    final boolean skipRequest;

    public TipsListRequest(final boolean skipRequest) {
        this.skipRequest = skipRequest;
    }

    @Override
    public void subscribe(final ObservableEmitter<DataObject<TipsResult>> emitter) throws Exception {
        if (skipRequest) {
            emitter.onNext(new DataObject<TipsResult>());
        } else {
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onResponse(HttpResponse2 httpResponse) {
                    final DataObject<TipsResult> result = (DataObject<TipsResult>) httpResponse.data;
                    emitter.onNext(result);
                }
            };
            // tips are requested from the last close time, in seconds
            long closeTime = PreferenceUtils.getLong("sp_key_main_tips_close_time", System.currentTimeMillis() / 1000L);
            HashMap<String, String> params = new HashMap<>();
            params.put("begin_time", String.valueOf(closeTime));
            Type type = new TypeToken<DataObject<TipsResult>>() {
            }.getType();
            HttpExecutor.execute(new HttpResponse2(500008, "m=confInfo&a=tipsList", params, callback, type, HttpRequest.HttpMethod.GET));
        }
    }
}
