/*
 * Fetches picture data for one school from the orginfo getSchoolPic action by GET, sending the
 * school id as aid, and emits the reply as a DataObject<SchoolPicBean>. With skipRequest set it
 * emits an empty DataObject and sends nothing.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.SchoolPicBean;

import java.lang.reflect.Type;
import java.util.HashMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class SchoolPicRequest implements ObservableOnSubscribe<DataObject<SchoolPicBean>> {

    final boolean skipRequest;
    final String schoolId;

    public SchoolPicRequest(final boolean skipRequest, final String schoolId) {
        this.skipRequest = skipRequest;
        this.schoolId = schoolId;
    }

    @Override
    public void subscribe(final ObservableEmitter<DataObject<SchoolPicBean>> emitter) throws Exception {
        if (skipRequest) {
            emitter.onNext(new DataObject<SchoolPicBean>());
        } else {
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onResponse(HttpResponse2 httpResponse) {
                    // The cast is unchecked, and whatever DataObject the client produces is passed
                    // on.
                    final DataObject<SchoolPicBean> result = (DataObject<SchoolPicBean>) httpResponse.data;
                    emitter.onNext(result);
                }
            };
            HashMap<String, String> params = new HashMap<>();
            // schoolId goes in as given; a null id is stored under aid like any other value, since
            // HashMap accepts null values.
            params.put("aid", schoolId);
            Type type = new TypeToken<DataObject<SchoolPicBean>>() {
            }.getType();
            HttpExecutor.execute(new HttpResponse2(100020, "m=orginfo&a=getSchoolPic", params, callback, type, HttpRequest.HttpMethod.GET));
        }
    }
}
