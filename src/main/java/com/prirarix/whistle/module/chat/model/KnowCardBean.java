package com.prirarix.whistle.module.chat.model;

/**
 * One item of a knowledge card message's "action_info": its title, its type (process, text,
 * hyperlink, location, app, enclosure, pic) and its content, whose shape depends on the type (a
 * text, a list of texts or a list of the beans below).
 */
public class KnowCardBean {
    private String title;
    private String type;
    private Object content;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public Object getContent() {
        return content;
    }

    /** An app of an "app" item. */
    public static class KCAppBean {
        private String app_icon;
        private String app_name;

        public String getApp_icon() {
            return app_icon;
        }

        public String getApp_name() {
            return app_name;
        }
    }

    /** A file of an "enclosure" item. */
    public static class KCFileBean {
        private String name;

        public String getName() {
            return name;
        }
    }

    /** A place of a "location" item; coordinate is blank when it can't be shown on a map. */
    public static class KCLocationBean {
        private String address;
        private String coordinate;

        public String getAddress() {
            return address;
        }

        public String getCoordinate() {
            return coordinate;
        }
    }

    /** A link of a "hyperlink" item. */
    public static class KCLinkBean {
        private String describe;

        public String getDescribe() {
            return describe;
        }
    }
}
