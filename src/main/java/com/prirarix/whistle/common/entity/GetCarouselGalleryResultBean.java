/*
 * Wraps the banner list under key carousel_gallery; with no default, the list stays null when the
 * response lacks that key.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Response of getGallery: the banner pictures.
 */
public class GetCarouselGalleryResultBean implements Serializable {
    private List<CarouselGalleryBean> carousel_gallery;

    public List<CarouselGalleryBean> getCarousel_gallery() {
        return carousel_gallery;
    }
}
