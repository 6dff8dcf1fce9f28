/*
 * Helpers for the OkHttp layer. One checks whether a request's key, built from its URL, appears in
 * a JSON list of strings kept in shared preferences. The other replaces a response body with a
 * fixed JSON status object.
 */
package com.prirarix.baselib.http;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.baselib.util.SpUtils;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class WhistleHttpUtils {

    /**
     * Returns true only when the stored preference parses to a non-empty list that contains the
     * key built by getUrlString. A missing preference, an empty list or an empty key all give
     * false.
     */
    public static boolean needApiHystrix(HttpUrl requestUrl) {
        String jsonHystrixApiList = SpUtils.getString("sp_service_hystrix_api_list", "");
        if (!TextUtils.isEmpty(jsonHystrixApiList)) {
            List<String> hystrixApiList = JsonUtils.fromJson(jsonHystrixApiList, new TypeToken<List<String>>() {
            }.getType());
            if (!CollectionUtils.isEmpty(hystrixApiList)) {
                String requestUrlString = getUrlString(requestUrl);
                if (!TextUtils.isEmpty(requestUrlString)) {
                    return hystrixApiList.contains(requestUrlString);
                }
            }
        }

        return false;
    }

    public static String getUrlString(HttpUrl urlString) {
        return "" + urlString.queryParameter("") + "" +
                urlString.queryParameter("");
    }

    /**
     * Keeps the original response's status line, headers and body content type, but swaps the body
     * for a serialized BaseDataObject with status 2020.
     */
    public static Response getDefaultResponse(Response response) {
        BaseDataObject result = new BaseDataObject<>();
        result.setStatus(2020);
        result.setMsg("");
        assert response.body() != null;
        ResponseBody body = ResponseBody.create(response.body().contentType(), JsonUtils.toJson(result));
        return response.newBuilder().body(body).build();
    }
}
