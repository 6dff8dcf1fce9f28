/*
 * Serializable tip record from the tips API. Only id, content, tip text and URL have getters;
 * type, validity period and school are held but not exposed.
 */
package com.prirarix.whistle.module.mainpage.model;

import java.io.Serializable;

/**
 * 小贴士
 */
public class TipsBean implements Serializable {

    private String content;
    private String type;
    private String id;
    private String tip_text;
    private String url;
    private String period_validity;
    private String school;

    public String getId() {
        return this.id;
    }

    public String getContent() {
        return this.content;
    }

    public String getTipsText() {
        return this.tip_text;
    }

    public String getUrl() {
        return this.url;
    }


}
