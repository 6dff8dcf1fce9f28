package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * One entry of the config's auth_list: pages on host get the user's auth query appended.
 */
public class AppParamsBean implements Serializable {
    private String host;
    private String query;

    public String getHost() {
        return host;
    }

    public String getQuery() {
        return query;
    }
}
