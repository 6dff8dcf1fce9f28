/*
 * Fetches the user's authority list through ApiClient.getUsrAuthority and emits it as a
 * DataObject<AuthorityListBean>. When skipRequest is true it emits an empty DataObject and sends
 * no request.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.entity.AuthorityListBean;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class AuthorityListRequest implements ObservableOnSubscribe<DataObject<AuthorityListBean>> {

    final boolean skipRequest;
    final int authorityType;

    public AuthorityListRequest(boolean skipRequest) {
        this.skipRequest = skipRequest;
        // The constructor takes no type argument, so every request built here asks with authority
        // type 0.
        this.authorityType = 0;
    }

    @Override
    public void subscribe(final ObservableEmitter<DataObject<AuthorityListBean>> emitter) throws Exception {
        if (skipRequest) {
            emitter.onNext(new DataObject<AuthorityListBean>());
        } else {
            ApiClient.getInstance().getUsrAuthority(authorityType, new ResponseCallback() {
                @Override
                public void onResponse(HttpResponse2 httpResponse) {
                    // The cast is unchecked, and the reply is emitted without checking isOk.
                    final DataObject<AuthorityListBean> result = (DataObject<AuthorityListBean>) httpResponse.data;
                    emitter.onNext(result);

                }
            });
        }
    }
}
