package com.prirarix.whistle.common.widget.CardView;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.CardInfoBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fetches a home card's content from its card_url. The card answers in the API's envelope; a
 * request that the card answered hands on its {@link CardInfoBean} (null when it sent none) in
 * {@link HttpResponse2#data}, a failed one the {@link DataObject} of the failure.
 */
public final class CardLoader {
    private static final CardLoader INSTANCE = new CardLoader();

    public static CardLoader getInstance() {
        return INSTANCE;
    }

    /** The card url plus its query params in key order, e.g. "http://x/card?tab=1". */
    public String buildCacheKey(String url, HashMap<String, String> params) {
        StringBuilder key = new StringBuilder(url == null ? "" : url);
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            key.append(key.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(e.getValue());
        }
        return key.toString();
    }

    @SuppressWarnings("unchecked")
    public void requestCardInfo(String url, HashMap<String, String> params, final ResponseCallback callback) {
        ResponseCallback<Object> unwrap = new ResponseCallback<Object>() {
            @Override
            public void onResponse(HttpResponse2<Object> response) {
                DataObject<CardInfoBean> result = (DataObject<CardInfoBean>) response.data;
                if (result != null && result.isOk()) {
                    response.data = result.getData();
                }
                callback.onResponse(response);
            }
        };
        HttpExecutor.execute(new HttpResponse2<Object>(400060, url, params, unwrap,
                new TypeToken<DataObject<CardInfoBean>>() {}.getType(), HttpRequest.HttpMethod.GET));
    }
}
