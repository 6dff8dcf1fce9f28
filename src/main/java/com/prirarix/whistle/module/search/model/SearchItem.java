package com.prirarix.whistle.module.search.model;

/**
 * One row of the search screen: type 0 empty, 1 header, 2 app, 3 notice, 4 search history.
 */
public class SearchItem {
    public int type;
    /** App name, notice title or, for history rows, the JSON list of past keywords. */
    public String text;
    public String title;
    public String keyword;
    public String id;
    public String icon;
    /** The app as JSON (app rows and app messages). */
    public String appJson;
    public String msgId;
    public String content;
    public long time;
    /** Where a notice came from: 0 received, 1 sent by me, 2 app message. */
    public int direction;
    /** Set on the notice section's header. */
    public boolean header;

    public SearchItem() {
    }

    public SearchItem(String text) {
        this.text = text;
    }
}
