package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * Answer of userVersionOpt: whether a newer version is offered (is_update 1), and which one.
 */
public class UpdateInfo implements Serializable {
    private int is_update;
    private int is_force;
    private String version;
    private String description;
    private String download_url;

    public boolean needUpdate() {
        return is_update == 1;
    }

    /** The offered version must be installed before the app can be used (is_force 1). */
    public boolean isForce() {
        return is_force == 1;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getDownload_url() {
        return download_url;
    }
}
