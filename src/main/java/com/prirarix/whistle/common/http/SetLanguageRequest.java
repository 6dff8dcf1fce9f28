/*
 * Sends the language setting through ApiClient.setLanguage and emits the reply as a
 * DataObject<Object>. When skipRequest is true it emits an empty DataObject and sends no request.
 */
package com.prirarix.whistle.common.http;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class SetLanguageRequest implements ObservableOnSubscribe<DataObject<Object>> {

    final boolean skipRequest;

    public SetLanguageRequest(boolean skipRequest) {
        this.skipRequest = skipRequest;
    }

    @Override
    public void subscribe(final ObservableEmitter<DataObject<Object>> emitter) throws Exception {
        if (skipRequest) {
            emitter.onNext(new DataObject<>());
        } else {
            ApiClient.getInstance().setLanguage(new ResponseCallback() {
                @Override
                public void onResponse(HttpResponse2 httpResponse) {
                    // The payload type is Object, so subscribers can inspect only the wrapper, not
                    // typed data.
                    final DataObject<Object> result = (DataObject<Object>) httpResponse.data;
                    emitter.onNext(result);
                }
            });
        }
    }
}
