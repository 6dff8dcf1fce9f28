package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * The config's ex_field: how the home page title bar looks. school_top_flag names the style
 * ("schoollogo" or "customer"), and school_top_url holds each style's picture and words.
 */
public class CustomTitleBarBean implements Serializable {
    private String school_top_flag;
    private Map<String, TitleInfoBean> school_top_url;

    public String getSchool_top_flag() {
        return school_top_flag;
    }

    public Map<String, TitleInfoBean> getSchool_top_url() {
        return school_top_url;
    }

    /**
     * A title style's picture and text.
     */
    public static class TitleInfoBean implements Serializable {
        private String img;
        private String words;

        public String getImg() {
            return img;
        }

        public String getWords() {
            return words;
        }
    }
}
