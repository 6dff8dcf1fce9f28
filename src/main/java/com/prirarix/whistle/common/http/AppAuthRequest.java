/*
 * Sends one data string to the app auth check action as a GET request and emits the reply, a
 * DataObject holding a list of strings. The string goes in unchanged as the data parameter, and
 * each subscription issues a fresh request.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class AppAuthRequest implements ObservableOnSubscribe<DataObject<List<String>>> {

    final String data;

    public AppAuthRequest(final String data) {
        this.data = data;
    }

    @Override
    public void subscribe(final ObservableEmitter<DataObject<List<String>>> emitter) throws Exception {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(HttpResponse2 httpResponse) {
                // The unchecked cast matches the DataObject<List<String>> TypeToken passed with
                // the request below.
                final DataObject<List<String>> result = (DataObject<List<String>>) httpResponse.data;
                emitter.onNext(result);
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("data", data);
        Type type = new TypeToken<DataObject<List<String>>>() {
        }.getType();
        HttpExecutor.execute(new HttpResponse2(500007, "m=app&a=checkAppAuth", params, callback, type, HttpRequest.HttpMethod.GET));
    }
}
