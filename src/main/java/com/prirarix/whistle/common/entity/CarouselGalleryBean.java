package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * One picture of the home page banner, with the page it opens.
 */
public class CarouselGalleryBean implements Serializable {
    private String id;
    private String pic_uri;
    private String url;

    public String getId() {
        return id;
    }

    public String getPic_uri() {
        return pic_uri;
    }

    public String getUrl() {
        return url;
    }
}
