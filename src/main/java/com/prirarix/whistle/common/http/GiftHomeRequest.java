/*
 * Fetches score data through ApiClient.getScore and emits it as a DataObject<GiftHomeBean>. When
 * skipRequest is true it emits an empty DataObject instead and sends no request.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.entity.GiftHomeBean;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class GiftHomeRequest implements ObservableOnSubscribe<DataObject<GiftHomeBean>> {

    final boolean skipRequest;

    public GiftHomeRequest(final boolean skipRequest) {
        this.skipRequest = skipRequest;
    }

    @Override
    public void subscribe(final ObservableEmitter<DataObject<GiftHomeBean>> emitter) throws Exception {
        if (skipRequest) {
            emitter.onNext(new DataObject<GiftHomeBean>());
        } else {
            ApiClient.getInstance().getScore(new ResponseCallback() {
                @Override
                public void onResponse(HttpResponse2 httpResponse) {
                    // The reply is cast without a check and emitted whether or not it reports
                    // success.
                    final DataObject<GiftHomeBean> result = (DataObject<GiftHomeBean>) httpResponse.data;
                    emitter.onNext(result);
                }
            });
        }
    }
}
