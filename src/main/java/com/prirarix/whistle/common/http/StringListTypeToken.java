/*
 * Package-private token for DataObject<List<String>>, for replies whose data is a list of strings.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class StringListTypeToken extends TypeToken<DataObject<List<String>>> {
    final ApiClient client;

    StringListTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
