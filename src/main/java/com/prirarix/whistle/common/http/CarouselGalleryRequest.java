/*
 * Loads the carousel gallery from the orginfo getGallery action by GET, with no parameters, and
 * emits the reply as a DataObject<GetCarouselGalleryResultBean>. When skipRequest is true, no
 * request is sent and an empty DataObject is emitted straight away.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GetCarouselGalleryResultBean;

import java.lang.reflect.Type;
import java.util.HashMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class CarouselGalleryRequest implements ObservableOnSubscribe<DataObject<GetCarouselGalleryResultBean>> {
    final boolean skipRequest;

    public CarouselGalleryRequest(boolean skipRequest) {
        this.skipRequest = skipRequest;
    }

    @Override
    public void subscribe(final ObservableEmitter<DataObject<GetCarouselGalleryResultBean>> emitter) throws Exception {
        if (skipRequest) {
            emitter.onNext(new DataObject<GetCarouselGalleryResultBean>());
        } else {
            // The callback is built only on the request path. It emits the reply unchecked, so
            // subscribers decide what a failed result means.
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onResponse(HttpResponse2 httpResponse) {
                    final DataObject<GetCarouselGalleryResultBean> result = (DataObject<GetCarouselGalleryResultBean>) httpResponse.data;
                    emitter.onNext(result);
                }
            };
            // The map stays empty but is still passed, because the HttpResponse2 constructor used
            // here takes a parameter map.
            HashMap<String, String> params = new HashMap<>();
            Type type = new TypeToken<DataObject<GetCarouselGalleryResultBean>>() {
            }.getType();
            HttpExecutor.execute(new HttpResponse2(400010, "m=orginfo&a=getGallery", params, callback, type, HttpRequest.HttpMethod.GET));
        }
    }
}
