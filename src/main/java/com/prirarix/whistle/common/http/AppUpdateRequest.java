/*
 * Checks for an app update through AppUpdater on behalf of an Activity and emits the reply as a
 * DataObject<UpdateInfo>. With skipRequest set, no check is made and the subscriber gets an empty
 * DataObject at once, so the stream still yields one item.
 */
package com.prirarix.whistle.common.http;

import android.app.Activity;

import com.prirarix.whistle.common.entity.UpdateInfo;
import com.prirarix.whistle.common.utils.AppUpdater;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class AppUpdateRequest implements ObservableOnSubscribe<DataObject<UpdateInfo>> {

    final boolean skipRequest;
    final Activity activity;

    public AppUpdateRequest(final boolean skipRequest, final Activity activity) {
        this.skipRequest = skipRequest;
        this.activity = activity;
    }

    @Override
    public void subscribe(final ObservableEmitter<DataObject<UpdateInfo>> emitter) throws Exception {
        if (skipRequest) {
            emitter.onNext(new DataObject<UpdateInfo>());
        } else {
            // The callback emits whatever DataObject the updater reports, without checking it.
            AppUpdater.checkUpdate(activity, new ResponseCallback() {
                @Override
                public void onResponse(HttpResponse2 httpResponse) {
                    final DataObject<UpdateInfo> result = (DataObject<UpdateInfo>) httpResponse.data;
                    emitter.onNext(result);
                }
            });
        }
    }
}
