/*
 * Fetches a user's info by id through ApiClient.getUserInfo and emits it as a
 * DataObject<UserLoginResult>, the same result type the login request uses. With skipRequest set
 * it emits an empty DataObject instead.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.entity.UserLoginResult;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class UserInfoByIdRequest implements ObservableOnSubscribe<DataObject<UserLoginResult>> {

    final boolean skipRequest;
    final String userId;

    public UserInfoByIdRequest(boolean skipRequest, String userId) {
        this.skipRequest = skipRequest;
        this.userId = userId;
    }

    @Override
    public void subscribe(final ObservableEmitter<DataObject<UserLoginResult>> emitter) throws Exception {
        if (skipRequest) {
            emitter.onNext(new DataObject<UserLoginResult>());
        } else {
            // userId is passed unchanged, and the callback emits the reply without checking
            // whether it succeeded.
            ApiClient.getInstance().getUserInfo(userId, new ResponseCallback() {
                @Override
                public void onResponse(HttpResponse2 httpResponse) {
                    final DataObject<UserLoginResult> result = (DataObject<UserLoginResult>) httpResponse.data;
                    emitter.onNext(result);
                }
            });
        }
    }
}
