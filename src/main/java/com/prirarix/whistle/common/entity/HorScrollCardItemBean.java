/*
 * Holds a tile's picture, caption and target url as getter-only strings, so only reflective
 * parsing fills them; an absent key leaves null.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * One tile of a sideways-scrolling card (template 3).
 */
public class HorScrollCardItemBean implements Serializable {
    private String img;
    private String title;
    private String url;

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
