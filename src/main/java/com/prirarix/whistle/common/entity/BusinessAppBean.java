/*
 * Holds one business application entry: id, icon URI, URL and a name. getName returns name_en when
 * the app language is English and name_en is not empty, and name otherwise.
 */
package com.prirarix.whistle.common.entity;

import android.text.TextUtils;

import com.prirarix.baselib.util.LanguageUtils;
import com.prirarix.whistle.common.app.WhistleApplication;

import java.io.Serializable;

public class BusinessAppBean implements Serializable {

    private String id;
    private String name;
    private String name_en;
    private String icon_uri;
    private String url;

    public String getId() {
        return id;
    }

    public String getName() {
        return LanguageUtils.isEnglish(WhistleApplication.getInstance()) ? (TextUtils.isEmpty(name_en) ? name : name_en) : name;
    }

    public String getIcon_uri() {
        return icon_uri;
    }

    public String getUrl() {
        return url;
    }
}
