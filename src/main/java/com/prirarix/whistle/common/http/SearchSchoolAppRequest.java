/*
 * Lists a school's apps whose status is opening through ApiClient.getSchoolAppsByStatus and emits
 * the reply as a DataObject<GetAllSchoolAppResultBean>. Each subscription sends one request.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class SearchSchoolAppRequest implements ObservableOnSubscribe<DataObject<GetAllSchoolAppResultBean>> {

    final String schoolId;

    public SearchSchoolAppRequest(final String schoolId) {
        this.schoolId = schoolId;
    }

    @Override
    public void subscribe(final ObservableEmitter<DataObject<GetAllSchoolAppResultBean>> emitter) throws Exception {
        // The status is fixed to "opening", and there is no skip flag, so schoolId is always sent.
        // The reply is emitted without a success check.
        ApiClient.getInstance().getSchoolAppsByStatus(schoolId, "opening",
                new ResponseCallback() {
                    @Override
                    public void onResponse(HttpResponse2 httpResponse) {
                        final DataObject<GetAllSchoolAppResultBean> result = (DataObject<GetAllSchoolAppResultBean>) httpResponse.data;
                        emitter.onNext(result);
                    }
                });
    }
}
