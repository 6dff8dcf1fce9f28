/*
 * Adds an announcement to a group by sending title, content, p_url and group_id to the announce
 * add action as a GET request. The parsed reply goes to an RxJava emitter. Each subscription
 * builds its own parameters and starts one request, and the callback passes the reply on through
 * onNext.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class AnnounceAddRequest implements ObservableOnSubscribe<DataObject<Object>> {

    final String groupId;
    final String title;
    final String content;
    final String pUrl;

    public AnnounceAddRequest(String groupId, String title, String content, String pUrl) {
        this.groupId = groupId;
        this.title = title;
        this.content = content;
        this.pUrl = pUrl;
    }

    @Override
    public void subscribe(final ObservableEmitter<DataObject<Object>> emitter) throws Exception {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(HttpResponse2 httpResponse) {
                @SuppressWarnings("unchecked")
                final DataObject<Object> result = (DataObject<Object>) httpResponse.data;
                emitter.onNext(result);
            }
        };
        // Only title and content are URL-encoded, so a title of "a b" is sent as "a+b"; p_url and
        // group_id go in as given.
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("title", URLEncoder.encode(title, "UTF-8"));
            params.put("content", URLEncoder.encode(content, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            params.put("title", title);
            params.put("content", content);
        }
        params.put("p_url", pUrl);
        params.put("group_id", groupId);
        Type type = new TypeToken<DataObject<Object>>() {
        }.getType();
        HttpExecutor.execute(new HttpResponse2(400048, "m=announce&a=add", params, callback, type, HttpRequest.HttpMethod.GET));
    }
}
