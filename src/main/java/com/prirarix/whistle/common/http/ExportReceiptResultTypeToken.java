/*
 * Target type DataObject<ExportReceiptResult> for Gson, built as a subclass so the generic
 * argument is not erased.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.ExportReceiptResult;

public final class ExportReceiptResultTypeToken extends TypeToken<DataObject<ExportReceiptResult>> {
    final ApiClient client;

    public ExportReceiptResultTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
