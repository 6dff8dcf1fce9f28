/*
 * Package-private token that keeps DataObject<GetCarouselGalleryResultBean> available at runtime,
 * so Gson builds the typed gallery reply.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GetCarouselGalleryResultBean;

final class GetCarouselGalleryResultTypeToken extends TypeToken<DataObject<GetCarouselGalleryResultBean>> {
    final ApiClient client;

    GetCarouselGalleryResultTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
